#!/usr/bin/env bash
# AAR + resource step of the Maven build (called by maven-antrun-plugin in generate-sources).
#  - explodes the AARs that maven-dependency-plugin copied (type aar; Maven puts none on a class path)
#    and unzips their classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  - installs Debian's aapt and android-framework-res if missing (root + apt-get only)
#  - runs aapt over src/main/res + the exploded support-library AARs' res
#    -> R.java for the app package and every AAR package (target/generated-sources/r)
#    -> binary resource package target/android/resources.ap_ (Robolectric's binary resource mode)
#  - writes com/android/tools/test_config.properties into target/test-classes for Robolectric
set -euo pipefail

: "${APP_PACKAGE:?}" "${AAR_DIR:?}" "${AAR_TEST_DIR:?}" "${OUT_DIR:?}" "${BASE_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "build-res: installing Debian packages aapt android-framework-res" >&2
  if [ "$(id -u)" != 0 ] || ! command -v apt-get >/dev/null 2>&1; then
    echo "build-res: need aapt and $FRAMEWORK_RES (apt-get install aapt android-framework-res)" >&2
    exit 1
  fi
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q aapt android-framework-res >/dev/null \
    || { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null; }
fi

# explode <dir>/<name>.aar into <dir>/<name>/ and put its jars' classes into $2
explode() {
  local dir=$1 dest=$2 aar name
  mkdir -p "$dest"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "${dir:?}/$name"; mkdir -p "$dir/$name"
    (cd "$dir/$name" && jar xf "$aar")
    for j in "$dir/$name"/classes.jar "$dir/$name"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$dest" && jar xf "$j"); fi
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
explode "$AAR_DIR" "$CLASSES_DIR"
explode "$AAR_TEST_DIR" "$TEST_CLASSES_DIR"
# androidx.test:monitor ships Kotlin module metadata in a format Kotlin 1.7 cannot parse
# (InvalidProtocolBufferException in test-compile); the classes themselves are fine
rm -f "$TEST_CLASSES_DIR"/META-INF/*.kotlin_module

MANIFEST="$BASE_DIR/src/main/AndroidManifest.xml"
RES_ARGS=(-S "$BASE_DIR/src/main/res")
PKGS=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
# com.jph.takephoto: the app reads com.jph.takephoto.R.string.app_name (the TakePhoto stand-in has no resources)
PKGS+=(com.jph.takephoto)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN="$OUT_DIR/generated-sources/r"
APKDIR="$OUT_DIR/android"
ASSETS="$BASE_DIR/src/main/assets"
rm -rf "$GEN"; mkdir -p "$GEN" "$APKDIR"
ASSET_ARGS=()
if [ -d "$ASSETS" ]; then ASSET_ARGS=(-A "$ASSETS"); else ASSETS="$APKDIR/assets"; mkdir -p "$ASSETS"; fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$APKDIR/resources.ap_"

CFG="$OUT_DIR/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$APKDIR/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "build-res: R.java for $APP_PACKAGE + ${#PKGS[@]} library packages; $APKDIR/resources.ap_ ($(stat -c %s "$APKDIR/resources.ap_") bytes)"
