#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, then runs aapt over the project's and the AARs' resources:
# R for the manifest package and every other R the code imports, resources.ap_ and Robolectric's test_config.properties.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
S=""; P="com.velvilor.wallet:com.qx.wuji.apps:com.pelrevan.menu:com.pelrevan.ad:com.qx.wuji.ad.adsdk:android.support.v4"
for a in $T/aar/*.aar; do
  [ -e "$a" ] || continue
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$p"; fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$P"
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.qx.wuji.demo.test
P
