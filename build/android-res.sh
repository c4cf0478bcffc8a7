#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Needs: apt-get install -y aapt android-framework-res
#  - unpacks every AAR listed by dependency:build-classpath (target/aar-main.txt, target/aar-test.txt)
#  - puts their classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  - aapt: R.java for the app package and every AAR package that has resources,
#          and the resource APK target/resources.ap_ (for Robolectric's binary resources)
set -euo pipefail
BASE="$1"; TARGET="$2"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # $1 = classpath file of .aar paths, $2 = unpack root, $3 = classes dir; prints unpacked dirs in order
  mkdir -p "$2" "$3"
  [ -s "$1" ] || return 0
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -f "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    # two artifacts can share a file name (android.arch.core:runtime / android.arch.lifecycle:runtime)
    [ -e "$d" ] && d="$d-$(echo "$aar" | md5sum | cut -c1-6)"
    mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$3" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF)
    done
    echo "$d"
  done
}
rm -rf "$TARGET/aar" "$TARGET/aar-test"
mapfile -t MAIN_DIRS < <(unpack "$TARGET/aar-main.txt" "$TARGET/aar" "$TARGET/classes")
unpack "$TARGET/aar-test.txt" "$TARGET/aar-test" "$TARGET/test-classes" >/dev/null

# android-all without its android.annotation.Nullable/NonNull marks, for kotlinc (build/AndroidCompileJar.java)
ANDROID_ALL=$(tr ':' '\n' < "$TARGET/compile-classpath.txt" | grep '/android-all-')
if [ ! "$TARGET/android-compile.jar" -nt "$ANDROID_ALL" ]; then
  java -cp "$(cat "$TARGET/asm-classpath.txt")" "$BASE/build/AndroidCompileJar.java" "$ANDROID_ALL" "$TARGET/android-compile.jar"
fi

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "${MAIN_DIRS[@]}"; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library needs an R class only if it has resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
# the code also reads the app's resources through com.omniashare.airpush.R and com.brivanix.kuaiya.ws.component.R
EXTRA=$(printf '%s\n' com.omniashare.airpush com.brivanix.kuaiya.ws.component "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd:)
rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
# the web page the phone serves: src/main/webroot zipped into the asset root.zip
rm -rf "$TARGET/assets"; mkdir -p "$TARGET/assets"
[ -d "$BASE/src/main/webroot" ] && (cd "$BASE/src/main/webroot" && jar cfM "$TARGET/assets/root.zip" .)
ASSETS=(-A "$TARGET/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$TARGET/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$TARGET/resources.ap_"
