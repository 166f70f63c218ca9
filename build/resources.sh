#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies, compiles the app's resources with theirs through Debian's aapt
# (R classes for the app, net.renvonia.common and every library package, and the resource APK Robolectric loads),
# and puts each AAR's classes.jar into target/classes.
set -euo pipefail
target=$1; shift
mkdir -p "$target/aar" "$target/apklib" "$target/classes" "$target/generated-sources/aapt"
resdirs=(-S src/main/res); packages=net.renvonia.common
for lib in "$@"; do
  name=$(basename "$lib"); name=${name%.*}
  case "$lib" in
    *.apklib) dir=$target/apklib/library ;;
    *) dir=$target/aar/$name ;;
  esac
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$lib" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    resdirs+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${resdirs[@]}" "${assets[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/aapt" -F "$target/gdispatch.ap_"
