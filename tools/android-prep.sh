# Unpacks the AARs' classes onto the class paths and has aapt make R and the compiled resources.
set -eu
BASE=$1; T=$2; FW=$3; PKG=$4
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes" "$GEN"
RES="-S $BASE/src/main/res"
EXTRA=""
for scope in main test; do
  [ "$scope" = main ] && dest=$T/classes || dest=$T/test-classes
  for a in "$T"/aar/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" -d "$d" classes.jar AndroidManifest.xml R.txt 'res/*' 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ "$scope" = main ] && [ -s "$d/R.txt" ]; then
      [ -d "$d/res" ] && RES="$RES -S $d/res"
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      EXTRA="${EXTRA:+$EXTRA:}$p"
    fi
  done
done
aapt package -f -m --auto-add-overlay --custom-package "$PKG" ${EXTRA:+--extra-packages $EXTRA} \
  -M "$BASE/src/main/AndroidManifest.xml" $RES -I "$FW" -J "$GEN" -F "$T/app-resources.ap_"
