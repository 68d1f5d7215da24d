#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml): puts the unpacked AARs' classes on the class path,
# makes R and the resource APK with aapt, writes Robolectric's test config, and links the sources that
# the build compiles: every file of src/main/java less those listed in build/not-compiled/*.txt.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
bd=${1:-$top/target}
mkdir -p "$bd/classes" "$bd/generated-sources/r" "$bd/generated-test-resources/com/android/tools"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. AAR classes (each AAR unpacked once into aars/NAME)
for f in "$bd"/aar-files/*.aar; do
  d="$bd/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for aar in "$bd"/aars/*/; do
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$bd/classes" -x 'META-INF/*' || [ $? = 11 ]; }  # 11: only META-INF
  done
done

# 2. R and the resource APK: the app's resources first, then each AAR's
res=(-S "$top/src/main/res")
pkgs=com.draletro.beauty:com.draletro.beauty.basisplatform:com.draletro.beauty.config3:com.draletro.beauty.module:com.draletro.beauty.uimodule
for aar in "$bd"/aars/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
rm -rf "$bd/generated-sources/r"; mkdir -p "$bd/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$bd/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$pkgs" -F "$bd/resources.ap_"

# 3. Robolectric reads the app's resources, manifest and assets from these (binary resource mode)
cat > "$bd/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$bd/resources.ap_
android_custom_package=com.gorgeous.liteinternational.lite
PROPS

# 4. The sources that compile: src/main/java less build/not-compiled/*.txt (paths below src/main/java)
src="$top/src/main/java"; inc="$bd/included-src"
rm -rf "$inc"; mkdir -p "$inc"
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$bd/all-sources.txt"
# NOT_COMPILED=FILE (environment) names another list to use instead, for trying a set of files out.
cat ${NOT_COMPILED:-"$top"/build/not-compiled/*.txt} 2>/dev/null | sed 's/#.*//; s/[[:space:]]*$//' | grep -v '^$' | sort -u > "$bd/not-compiled.txt" || true
comm -23 "$bd/all-sources.txt" "$bd/not-compiled.txt" | while IFS= read -r f; do
  mkdir -p "$inc/$(dirname "$f")"; ln -s "$src/$f" "$inc/$f"
done

# 5. The stand-ins for the native libraries that the code loads: stubs/native/NAME.c -> native/libNAME.so
#    (surefire's java.library.path); a "/* link: ... */" line in a file names the system libraries it needs.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")"); mkdir -p "$bd/native"
for c in "$top"/stubs/native/*.c; do
  so="$bd/native/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && [ "$so" -nt "$top/stubs/native/pixels.h" ] && continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c" $(sed -n 's|^/\* link: \(.*\) \*/$|\1|p' "$c")
done
