#!/bin/bash
# Run by Maven (generate-sources) from the project root, after maven-dependency-plugin
# copied the AARs to target/aars (main) and target/test-aars (all scopes).
# Unpacks them, puts their classes in target/classes (test-only ones in target/test-classes),
# links app + AAR resources with aapt into R.java and target/app.ap_, and points Robolectric at it.
set -euo pipefail
shopt -s nullglob
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
unpack() { # aar, classes dir
  local d=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  D=$d
}
for f in "$T"/aars/*.aar; do
  unpack "$f" "$T/classes"
  if [ -d "$D/res" ]; then
    # aapt v1 rejects <id name=".."/> in values: "Found tag id where item is expected"
    find "$D/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$D/res")
  fi
  pkgs+=("$(grep -m1 -o 'package="[^"]*"' "$D/AndroidManifest.xml" | cut -d'"' -f2)")
done
for f in "$T"/test-aars/*.aar; do
  [ -e "$T/aars/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valsator.cleanmaster
P
