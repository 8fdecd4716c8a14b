#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied (their
# classes onto the main or test class path), packages the app's resources with theirs by aapt into
# the APK that Robolectric loads, and writes the R classes of the libraries.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for a in "$T/aar-$scope"/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    [ -f "$a" ] && [ ! -d "$d" ] || continue
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    if [ -d "$d/res" ]; then
      # aapt v1 reads neither the <id name="x"/> shorthand nor android:lStar (newer than API 29).
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
        -e 's#[[:space:]]*android:lStar="[^"]*"##g' -e '/<item name="android:lStar">/d' -e '/<attr name="android:lStar"\/>/d' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's R is src/main/java/jalrevia/remote/mouse/R.java; public.xml keeps its ids.
rm -f "$T/generated-sources/r/jalrevia/remote/mouse/R.java"
P=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$P/$T/resources.ap_
android_merged_assets=$P/$T/assets
android_custom_package=jalrevia.remote.mouse
PROPS
