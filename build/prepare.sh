#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aars, puts their classes on the class paths
# (main AARs into <build>/classes, test-only AARs into <build>/aar-classes) and runs Debian's aapt
# to generate R.java for the app, commonui and every AAR package, plus the resource apk that
# Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
BUILD="$1"; FRAMEWORK="$2"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$BUILD/classes" "$BUILD/aar-classes" "$BUILD/generated-sources/r" "$BUILD/test-config/com/android/tools"
RES_ARGS=(); PACKAGES="com.android.commonui"
while IFS= read -r aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  fi
  case "$aar" in */androidx/*) dest="$BUILD/aar-classes" ;; *) dest="$BUILD/classes" ;; esac
  if [ ! -f "$dir/.unpacked" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    done
    touch "$dir/.unpacked"
  fi
  case "$aar" in */androidx/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
done < <(find "$BUILD/aars" -name '*.aar' | sort)
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
rm -rf "$BUILD/generated-sources/r"; mkdir -p "$BUILD/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
  -J "$BUILD/generated-sources/r" -F "$BUILD/resources.ap_" --extra-packages "$PACKAGES"
cat > "$BUILD/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=tv.teldetia.VideoShop
PROPS
