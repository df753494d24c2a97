#!/usr/bin/env bash
# Android build step that Maven has no plug-in for: unpacks the AARs that dependency:copy-dependencies
# put in target/aar-main (runtime) and target/aar-all (all, with the test ones), makes R and the resource apk with
# Debian's aapt over the app's and the libraries' resources, and puts the libraries' classes into
# target/classes (test-only ones into target/test-classes) for kotlinc, javac and surefire.
set -euo pipefail
base=$1
target=$base/target
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for aar in "$target"/aar-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  classes=$target/test-classes
  [ -f "$target/aar-main/$name.aar" ] && classes=$target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    values=$dir/res/values/values.xml
    if [ -f "$values" ]; then
      # aapt v1 knows neither the API 31 attr android:lStar nor the short <id name=".."/> form.
      sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
             -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$values"
    fi
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

if ! log=$(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" 2>&1); then
  echo "aapt failed:" >&2
  echo "$log" >&2
  exit 1
fi
