#!/bin/bash
# Called by the pom (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied the AAR files into target/aar-files/main (compile/runtime) and target/aar-files/test (test only).
#  1. puts every AAR's classes.jar and libs/*.jar onto the class path by unzipping them into
#     target/classes (test-only AARs into target/test-classes);
#  2. runs aapt over the app's res plus every AAR's res: writes R.java (app package plus one R per
#     library package, --extra-packages) to target/generated-sources/r and the compiled resources
#     (resources.arsc, binary manifest, res/, assets/) to target/android/resources.ap_;
#  3. copies the manifest to target/android/AndroidManifest.xml for Robolectric.
set -euo pipefail
BASE=${1:?usage: android-prepare.sh BASEDIR}
OUT=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
APKDIR=$OUT/android

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-prepare: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
fi
mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN" "$APKDIR"

# maven-dependency-plugin (copy-dependencies) left the .aar files in target/aar-files/{main,test};
# unzip each into target/aars/NAME (test ones into target/aars-test/NAME)
unzip_aars() { # $1: folder of .aar files, $2: folder to unzip them into
  [ -d "$1" ] || return 0
  local a
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    local d="$2/$(basename "$a" .aar)"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  done
}
unzip_aars "$OUT/aar-files/main" "$OUT/aars"
unzip_aars "$OUT/aar-files/test" "$OUT/aars-test"
# apklibs (zips of src/, res/, AndroidManifest.xml): sources go to target/generated-sources/apklib
rm -rf "$OUT/apklibs" "$OUT/generated-sources/apklib"; mkdir -p "$OUT/generated-sources/apklib"
for a in "$OUT"/aar-files/apklib/*.apklib; do
  [ -f "$a" ] || continue
  d="$OUT/apklibs/$(basename "$a" .apklib)"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -d "$d/src" ] && cp -r "$d/src/." "$OUT/generated-sources/apklib/"
done
# ViewPagerIndicator 2.4.1 predates API 11's protected LinearLayout.hasDividerBeforeChildAt
VPI="$OUT/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java"
[ -f "$VPI" ] && sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$VPI"

unpack_jars() { # $1: folder of unpacked AARs, $2: class folder
  [ -d "$1" ] || return 0
  local d j
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack_jars "$OUT/aars" "$OUT/classes"
unpack_jars "$OUT/aars-test" "$OUT/test-classes"
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
RES_ARGS=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")   # first -S wins
PKGS=()
for d in "$OUT"/aars/*/ "$OUT"/apklibs/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "${d%/}/res")
  fi
  # an AAR whose R.txt is empty has no resources and its code uses no R: no R class for it
  [ -f "$d/R.txt" ] && [ ! -s "$d/R.txt" ] && continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$APKDIR/resources.ap_"
cp "$MANIFEST" "$APKDIR/AndroidManifest.xml"
echo "android-prepare: $(ls "$OUT/aars" 2>/dev/null | wc -l) AARs, $(( ${#RES_ARGS[@]} / 2 )) res folders, R classes for $APP_PKG and ${#PKGS[@]} library packages"
