#!/bin/sh
# Run by Maven (pom.xml, generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# $OUT/aars, puts their classes in $OUT/classes, and runs Debian's aapt once over the app's and the
# AARs' res: R for the app, for $R_PACKAGES and for every AAR's package, R2 (ButterKnife's constant
# copy of R) for $R2_PACKAGES, the packed resources, and Robolectric's test_config.properties.
set -e
GEN=$OUT/generated-sources/r
mkdir -p "$OUT/aar" "$OUT/classes/com/android/tools" "$GEN"
RES=""
PKGS=$R_PACKAGES
for aar in "$OUT"/aars/*.aar; do
  dir=$OUT/aar/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$OUT/classes"
  [ ! -d "$dir/res" ] || RES="$RES -S $dir/res"
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
# core-splashscreen's values-v31 names API-31 attributes that framework-res (API 29) lacks
rm -rf "$OUT"/aar/core-splashscreen-*/res/values-v31
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$FRAMEWORK_RES" -J "$GEN" --extra-packages "$PKGS" -F "$OUT/resources.ap_"
for pkg in $R2_PACKAGES; do
  dir=$GEN/$(echo "$pkg" | tr . /)
  sed 's/public final class R {/public final class R2 {/' "$dir/R.java" > "$dir/R2.java"
done
cat > "$OUT/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
