#!/bin/sh
# Unpacks the AndroidX AARs into target/classes, makes R and the resource package with Debian's aapt,
# and tells Robolectric where they are.
set -e
t=$PWD/target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res="" pkgs=""
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $t/classes; fi
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} \
  -J $t/generated-sources/r -F $t/tsguitar.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$t/tsguitar.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=tw.com.obderen.tsguitar
END
