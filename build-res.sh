#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AARs that Maven copied into OUT/aar/SCOPE, puts their classes on
# the class path and, for the main scope, links the app's resources with theirs through Debian's aapt 1,
# writing R.java for the app and each library and the resources.ap_ that Robolectric loads.
set -euo pipefail
out=$1 scope=$2
classes=$out/classes; [ "$scope" = test ] && classes=$out/test-classes
mkdir -p "$classes"
for aar in "$out"/aar/"$scope"/*/*.aar; do
  [ -e "$aar" ] || continue
  d=$(dirname "$aar")
  [ -e "$d/.unpacked" ] && continue
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$classes" >/dev/null
  done
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id name=.../> nor format= on android: attrs, nor forward "@id/" references.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
      -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch "$d/.unpacked"
done
[ "$scope" = main ] || exit 0
libs=() packages=()
rm -rf "$out/assets"; mkdir -p "$out/assets" "$out/generated-sources/r"
for d in "$out"/aar/main/*/; do
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/assets/"
  [ -d "$d/res" ] || continue
  libs+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$out/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${libs[@]}" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -A "$out/assets" -J "$out/generated-sources/r" -F "$out/resources.ap_"
