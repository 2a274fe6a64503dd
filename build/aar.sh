#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the AARs that
# it copied to target/aars: their classes go to target/classes (androidx.test's to target/aar-test,
# for the tests alone) and their res/ to aapt. Debian's aapt then makes R.java for the app and for
# each AAR's package, and packs the resources and assets into target/resources.ap_, which
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/aar-test $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
	n=$(basename "$a" .aar)
	d=$t/aar/$n
	unzip -q -o "$a" -d "$d"
	out=$t/classes
	case $n in androidx.test*) out=$t/aar-test ;; esac
	if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out"; fi
	if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
	case $n in androidx.test*) ;; *) pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)") ;; esac
done
rm -rf $t/classes/META-INF $t/aar-test/META-INF
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.zr.virtual.photo.gallery.wallpaper
PROPS
