#!/usr/bin/env bash
# Unpacks the AARs' classes (Maven puts no AAR on a class path) and runs aapt over the app's
# resources with each AAR's resources as overlays: it writes R for the app and every library
# and the resource apk that Robolectric loads.
set -e
framework="$1"
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
overlays=() packages=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ $kind = test ] && [ -e $t/aar/main/$name.aar ] && continue
    dir=$t/aar/x/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out -x 'META-INF/*' 2>/dev/null || true
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # The old support library is there for ACRA's classes alone; its resources clash with androidx.
    if [ $kind = main ] && [[ $package != android.support.* && $package != android.arch.* ]]; then
      [ -d "$dir/res" ] && overlays+=(-S "$dir/res")
      packages+=("$package")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ \
  ${extra:+--extra-packages "$extra"}
