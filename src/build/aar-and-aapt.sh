#!/bin/bash
# Puts the AARs' classes on the class path and makes R and target/resources.ap_ with Debian's aapt (v1).
# Called by pom.xml (generate-sources); APP_PACKAGE, EXTRA_PACKAGES, FRAMEWORK_RES and BUILD_DIR come from there.
set -e
T=$BUILD_DIR
mkdir -p $T/aar/x $T/classes $T/test-classes
# unzip each AAR once; its classes go to target/classes (main) or target/test-classes (test only)
for kind in main all; do
  dest=$T/classes; [ $kind = all ] && dest=$T/test-classes
  for a in $T/aar/$kind/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    [ $kind = all ] && [ -f $T/aar/main/$n.aar ] && continue
    d=$T/aar/x/$kind-$n
    if [ ! -d $d ]; then
      mkdir -p $d; unzip -qo "$a" -d $d
      if [ -d $d/res ]; then
        # aapt v1 can't read some AAPT2-era forms: <id name/>, formats on android: attrs, forward @id refs
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr )format="[^"]*" (name="android:[^"]*")#\1\2#g' \
          -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
        find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    fi
    if [ ! -f $dest/.aar-$n ]; then
      for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest -x 'META-INF/MANIFEST.MF'; done
      touch $dest/.aar-$n
    fi
  done
done
touch $T/aar/.stamp

# aapt: only when the manifest, res, assets or the AARs changed
mkdir -p src/main/assets
if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aar/main -newer $T/resources.ap_ | head -1)" ]; then
  pkgs=""
  for r in $T/aar/x/main-*/R.txt; do
    [ -s "$r" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$r")/AndroidManifest.xml" | head -1)
    pkgs="$pkgs$p:"
  done
  res=""
  for d in $T/aar/x/main-*/res; do [ -d "$d" ] && res="$res -S $d"; done
  rm -rf $T/generated-sources/r $T/aar/r-libs
  mkdir -p $T/generated-sources/r $T/aar/r-libs
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I "$FRAMEWORK_RES" --extra-packages "$pkgs$EXTRA_PACKAGES" -J $T/generated-sources/r -F $T/resources.ap_.new >&2
  # every R but the app's own is compiled here once, so a Java edit doesn't recompile them
  app=$(echo "$APP_PACKAGE" | tr . /)
  (cd $T/generated-sources/r && find . -name R.java ! -path "./$app/R.java" -exec cp --parents {} $T/aar/r-libs/ \; -delete)
  javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/aar/r-libs -name R.java)
  mv $T/resources.ap_.new $T/resources.ap_
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
P
