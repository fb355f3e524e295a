#!/bin/bash
# Resource step, run by Maven (antrun, generate-sources) after maven-dependency-plugin copied the
# main AARs to target/aar and the test-only ones to target/aar-test: unpacks each AAR (its jars go
# to target/classes or target/test-classes), makes R and target/resources.ap_ with aapt, and
# points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD
T=$B/target
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

RES=(-S "$B/src/main/res")
PKGS=()
unpack() {   # $1 = AAR file, $2 = where its classes go
  local d="$T/aars/$(basename "$1" .aar)"
  mkdir -p "$d"
  (cd "$d" && "$JAR" xf "$1")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && "$JAR" xf "$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
shopt -s nullglob
for a in "$T"/aar/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do unpack "$a" "$T/test-classes"; done
rm -rf "$T/classes/META-INF"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
PROPS
