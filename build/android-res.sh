#!/usr/bin/env bash
# Android resource step for a plain-Maven build (run by exec-maven-plugin in generate-sources).
#   1. explodes the AARs that maven-dependency-plugin copied to target/aar/{main,test}
#      and unzips their classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
#   2. runs Debian's aapt over src/main/res + every AAR's res/ (app first = highest priority),
#      generating the app's R.java, R.txt and a resource APK (resources.ap_, with assets) that
#      Robolectric loads; then writes an R class per AAR package from its R.txt (app ids)
#   2b. clears the kotlinx.android.synthetic.* stand-ins (SyntheticShim.java writes them later)
#   3. writes com/android/tools/test_config.properties (Robolectric's build-system API) into
#      target/test-classes
# Usage: android-res.sh BASEDIR BUILD_DIR APP_PACKAGE CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail

BASEDIR=$1; TARGET=$2; PKG=$3; CLASSES=$4; TEST_CLASSES=$5
rm -rf "$TARGET/app-src"   # refilled (without the excluded files) by the app-sources copy
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR=$TARGET/aar
OUT=$TARGET/android
GEN=$TARGET/generated-sources/r

command -v "$AAPT" >/dev/null 2>&1 || { echo "ERROR: '$AAPT' not found. Run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "ERROR: $FW missing. Run: apt-get install -y android-framework-res" >&2; exit 1; }

unz() { # unz ZIP DEST [unzip exclusions...]
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"
  if [ -z "${ANDROID_RES_NO_UNZIP:-}" ] && command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$zip" -d "$dest" ${1:+-x "$@"} 2>&1 | { grep -v 'excluded filename not matched' || true; } >&2
  else # JDK fallback (no exclusions)
    (cd "$dest" && jar xf "$zip")
  fi
}

# ---- 1. explode AARs, put their classes on the class path (via the output directories) ----
for scope in main test; do
  [ -d "$AAR/$scope" ] || continue
  if [ "$scope" = main ]; then cls=$CLASSES; else cls=$TEST_CLASSES; fi
  for f in "$AAR/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$AAR/exploded-$scope/$(basename "$f" .aar)"
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; unz "$f" "$d"
      # AARs are built for aapt2; rewrite the two aapt2-only forms seen so far for aapt 1:
      #  - a format on a re-declared android: attr inside <declare-styleable> (constraintlayout 2.x):
      #    "Attribute android:translationZ has already been defined" -> drop the format
      #  - the <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1):
      #    "Found tag id where item is expected" -> <item type="id" name="x"/>
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
          -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      fi
      touch "$d/.done"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unz "$j" "$cls" 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*'
    done
  done
done

# ---- 2. aapt: app R.java + resource APK; library R classes from R.txt ----
res_args=(-S "$BASEDIR/src/main/res")
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
for d in "$AAR"/exploded-main/*/; do
  [ -d "$d" ] || continue
  [ -d "$d/res" ] && res_args+=(-S "${d}res")
  [ -d "$d/assets" ] && asset_args+=(-A "${d}assets")
done
# aapt2 accepts "@id/x" for an id that is only created later ("@+id/x" further down or in
# another file); aapt 1 fails with "No resource found that matches the given name". Declare
# every id referenced as @id/ (app + libraries) in one extra, lowest-priority res dir.
ids_dir=$OUT/ids-res/values
rm -rf "$OUT/ids-res"; mkdir -p "$ids_dir"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for r in "${res_args[@]}"; do [ "$r" = -S ] || printf '%s\n' "$r"; done \
    | xargs -d '\n' grep -rhoE '@id/[A-Za-z0-9_.]+' --include='*.xml' 2>/dev/null \
    | sed 's#@id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids_dir/aapt1-ids.xml"
res_args+=(-S "$OUT/ids-res")
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# Library R classes. An AAR ships no R class, only R.txt (its symbols, dependencies' included,
# with placeholder values). Like AGP, emit for each library package an R class holding the
# symbols of ITS R.txt with the values of the app's merged table (target/android/R.txt).
# (aapt --extra-packages would also work, but writes the FULL R - 2 MB of source - per package.)
gen_lib_r() { # PACKAGE LIB_R_TXT...
  local pkg=$1; shift
  local dir="$GEN/$(echo "$pkg" | tr . /)"
  mkdir -p "$dir"
  awk -v pkg="$pkg" '
    FNR == NR {                                   # app R.txt: remember every value
      k = $2 " " $3
      if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); arr[k] = v } else val[k] = $4
      next
    }
    {
      k = $2 " " $3
      if (k in seen) next
      seen[k] = 1
      if ($1 == "int[]") { if (k in arr) body[$2] = body[$2] "    public static final int[] " $3 " = " arr[k] ";\n"; else miss++ }
      else if (k in val) body[$2] = body[$2] "    public static final int " $3 " = " val[k] ";\n"
      else miss++
    }
    END {
      print "/* generated from the library R.txt with the app resource ids; do not edit */"
      print "package " pkg ";"
      print "public final class R {"
      print "  private R() {}"
      for (t in body) { print "  public static final class " t " {"; print "    private " t "() {}"; printf "%s", body[t]; print "  }" }
      print "}"
      if (miss) printf "android-res: %s: %d symbols of R.txt not in the app table\n", pkg, miss > "/dev/stderr"
    }' "$OUT/R.txt" "$@" > "$dir/R.java"
}
declare -A lib_rtxt=()
for d in "$AAR"/exploded-main/*/; do
  [ -s "${d}R.txt" ] || continue             # no resources, no R
  p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$PKG" ] || continue
  lib_rtxt[$p]+="${d}R.txt"$'\n'                 # two AARs may share a package
done
nlib=0
for p in "${!lib_rtxt[@]}"; do
  mapfile -t files < <(printf '%s' "${lib_rtxt[$p]}")
  gen_lib_r "$p" "${files[@]}"; nlib=$((nlib + 1))
done

# ---- 2b. stand-in for kotlin-android-extensions' synthetic view properties (removed in Kotlin 1.8) ----
SYN=$TARGET/generated-sources/synthetic
rm -rf "$SYN"
# written in process-sources by the pom's synthetic-shim execution, from the app-src copy

# ---- 3. Robolectric build-system API ----
mkdir -p "$TEST_CLASSES/com/android/tools"
assets_dir=$BASEDIR/src/main/assets
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$assets_dir
android_custom_package=$PKG
EOF
echo "android-res: $(( ${#res_args[@]} / 2 )) res dirs, R for $PKG + $nlib library packages, APK $OUT/resources.ap_"
