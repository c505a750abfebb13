#!/usr/bin/env bash
# Maven's part of an Android build, called by pom.xml in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes
# on the class paths, and runs Debian's aapt over the app's res/ and the AARs' res/ to make the R
# sources and the packaged resources that Robolectric loads.
# Usage: build-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() {            # unpack() AAR_FOLDER CLASSES_DIR
  local dir=$1 out=$2 aar jar
  aar=$(ls "$dir"/*.aar)
  (cd "$dir" && unzip -qo "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  return 0
}

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/main/*/; do
  dir=${dir%/}
  unpack "$dir" "$target/classes"
  if [ -d "$dir/res" ]; then
    # aapt 10 knows no aapt2 shorthand <id name="x"/>.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for dir in "$target"/aar/test/*/; do
  dir=${dir%/}
  [ -d "$target/aar/main/$(basename "$dir")" ] && continue
  unpack "$dir" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
