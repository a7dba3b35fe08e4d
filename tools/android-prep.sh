#!/usr/bin/env bash
# Called by Maven (generate-sources): android-prep.sh <basedir> <target dir>
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes where javac/kotlinc/surefire look,
# pins the ids of the hand-written R.java (generated public.xml), compiles app + library resources with
# aapt v1, and writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
BASE=$1; T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
A=$T/aapt; rm -rf "$A" "$T/aar"; mkdir -p "$A/r" "$A/assets" "$A/pin/values" "$A/probe"
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app=$(pkg_of "$MANIFEST"); R=$BASE/src/main/java/${app//.//}/R.java

# 1. AARs: classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes); res, assets, packages
resargs=(-S "$A/pin" -S "$BASE/src/main/res"); pkgs=()
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$A/assets/"
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$scope/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then  # aapt v1 knows neither <id name=../> nor a format on android: attrs
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      resargs+=(-S "$d/res")
    fi
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
    pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")

# 2. "type name 0xid" for every field of the hand-written R.java
awk '{ if (match($0, /class +[a-z_]+/)) { t = substr($0, RSTART + 6, RLENGTH - 6); gsub(/ /, "", t) }
  s = $0; while (match(s, /int +[A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/)) {
    f = substr(s, RSTART, RLENGTH); s = substr(s, RSTART + RLENGTH); gsub(/=/, " ", f); split(f, p, " ")
    print t, p[2], tolower(p[3]) } }' "$R" > "$A/R.fields"
# ids.xml declares every id (aapt v1: an @+id in a layout is not yet known to public.xml, nor an @id/x used above its @+id/x)
{ echo '<resources>'
  { awk '$1 == "id" {print $2}' "$A/R.fields"
    for s in "${resargs[@]}"; do [ "$s" = -S ] || grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$s" | sed 's#@+id/##' || true; done
  } | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$A/pin/values/ids.xml"

# 3. a first aapt pass lists what the resources define; public.xml pins those of them that R.java names
#    (holes are filled by unpinned resources)
aapt package -f --auto-add-overlay -M "$MANIFEST" -I "$FW" "${resargs[@]}" -J "$A/probe" --output-text-symbols "$A/probe"
#    (R names a style A.B as A_B: the style's own name comes from the app's res)
grep -rhoE '<style name="[^"]+"' "$BASE/src/main/res" | sed 's/<style name="//; s/"$//' | awk '{ u = $0; gsub(/\./, "_", u); print u, $0 }' > "$A/styles" || :
{ echo '<resources>'
  awk 'FILENAME ~ /styles$/ { style[$1] = $2; next } FILENAME ~ /R.txt$/ { if ($1 == "int") def[$2 " " $3] = 1; next }
       (($1 " " $2) in def) { n = ($1 == "style" && ($2 in style)) ? style[$2] : $2
                              printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, n, $3 }' "$A/styles" "$A/probe/R.txt" "$A/R.fields"
  echo '</resources>'; } > "$A/pin/values/public.xml"

# 4. aapt v1: one resource table for app + libraries; R.java for every library package (--extra-packages)
aapt package -f -m --auto-add-overlay --non-constant-id -M "$MANIFEST" -I "$FW" "${resargs[@]}" -A "$A/assets" \
  -J "$A/r" --extra-packages "$extra" --output-text-symbols "$A" -F "$A/resources.ap_"
# 5. the app's R.java is the hand-written one: check the pinned ids against aapt's, drop aapt's copy
bad=$(awk '/<public/ { gsub(/"/, " "); gsub(/\./, "_", $5); print "int", $3, $5, $7 }' "$A/pin/values/public.xml" | grep -vxFf "$A/R.txt" || true)
if [ -n "$bad" ]; then echo "R.java ids that aapt did not assign:"; echo "$bad"; exit 1; fi
rm -f "$A/r/${app//.//}/R.java"

# 6. Robolectric (binary resources) finds the app through this classpath file
mkdir -p "$A/test-config/com/android/tools"
cat > "$A/test-config/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$A/resources.ap_
android_merged_manifest=$MANIFEST
android_merged_assets=$A/assets
android_custom_package=$app
EOT
