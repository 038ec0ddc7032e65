#!/usr/bin/env bash
# Android steps Maven has no plugin for: unpacks the AARs copied by maven-dependency-plugin,
# compiles the resources with Debian's aapt into R.java and target/resources.ap_, writes the
# test_config.properties Robolectric reads, and relocates the kotlin-android-extensions plugin
# for the plain Kotlin compiler. Called by exec-maven-plugin; argument: the project root.
set -euo pipefail
root=$1; t=$root/target
cd "$t"
rm -rf aar-unpacked aar-classes aar-test-classes merged-assets generated-sources/r
mkdir -p aar-unpacked aar-classes aar-test-classes merged-assets generated-sources/r test-classes/com/android/tools
res_args=(); pkgs=()
for aar in aar-all/*.aar; do
  name=$(basename "$aar" .aar); dir=aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  out=aar-test-classes; [ -f "aar/$name.aar" ] && out=aar-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
  done
  if [ -f "aar/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 wants <item type="id" name="x"/> where aapt2 takes <id name="x"/>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." merged-assets/
done
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." merged-assets/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A merged-assets -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  -F resources.ap_ ${extra:+--extra-packages "$extra"}
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/merged-assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.talretra.everydayenglish
PROPS
# The published plugin is built against the relocated compiler-embeddable (org.jetbrains.kotlin.com.intellij);
# kotlin-maven-plugin runs the plain compiler (com.intellij): move that package back.
if [ ! -f kotlin-android-extensions.jar ]; then
  echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > jarjar.rules
  java -cp "$(ls plugins/*.jar | grep -v kotlin-android-extensions | tr '\n' :)" org.pantsbuild.jarjar.Main \
    process jarjar.rules plugins/kotlin-android-extensions-*.jar kotlin-android-extensions.jar
fi
