#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied, puts their classes on the class path and
# runs Debian's aapt over the app's and the libraries' res: R for every package, and the
# resource apk that Robolectric loads.
# Usage: build-res.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; framework=$3

unpack() { # <zip> <dir> [unzip args...]: exit 11 means the -x pattern matched nothing
	local zip=$1 dir=$2; shift 2
	mkdir -p "$dir"
	unzip -qo "$zip" -d "$dir" "$@" >/dev/null || [ $? -eq 11 ]
}

mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
for kind in aars test-aars; do
	libs=$out/libs; classes=$out/classes
	[ "$kind" = test-aars ] && { libs=$out/test-libs; classes=$out/test-classes; }
	for aar in "$out/$kind"/*; do
		[ -e "$aar" ] || continue
		dir=$libs/$(basename "${aar%.*}")
		unpack "$aar" "$dir"
		# An apklib brings sources (compiled from its src/), never its own libs/.
		[ "${aar##*.}" = apklib ] && continue
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unpack "$jar" "$classes" -x 'META-INF/*'
		done
	done
done

# The apklib's private helper clashes with a hidden protected method of android-all.
sed -i 's/hasDividerBeforeChildAt(/hasIcsDividerBeforeChildAt(/g' \
	"$out/libs/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java"

res=(-S "$base/src/main/res")
packages=()
for dir in "$out"/libs/*; do
	[ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
	manifest=$dir/AndroidManifest.xml
	[ -f "$manifest" ] && packages+=("$(tr '\n' ' ' < "$manifest" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
	-I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
