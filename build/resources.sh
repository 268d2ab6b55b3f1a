#!/bin/bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the AAR dependencies on the
# class path, builds the resource table with Debian's aapt and writes Robolectric's test config.
set -euo pipefail
T=target
X=$T/aar-x
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

if [ ! -f $X/.done ]; then
  rm -rf $X
  for scope in main test; do
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    for aar in $T/aar/$scope/*.aar; do
      [ -e "$aar" ] || continue
      d=$X/$scope/$(basename "$aar" .aar)
      mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $dest -x 'META-INF/*'
      done
    done
  done
  # aapt1 cannot read three newer forms in these libraries' resources.
  find $X -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
  find $X -path '*/res/layout*/*.xml' -print0 | xargs -0 sed -i -e 's/"@id\//"@+id\//g'
  touch $X/.done
fi

AP=$T/resources.ap_
if [ ! -f $AP ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $AP -print -quit)" ]; then
  S_ARGS=(-S src/main/res -S $T/public-res)
  PKGS=()
  for d in $X/main/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ]; then S_ARGS+=(-S "$d/res"); PKGS+=("$pkg"); fi
  done
  rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/public-res/values
  # Keep the first commit's ids (src/main/java/.../R.java) for the resources the app defines.
  { for d in src/main/res/drawable*/ src/main/res/xml/; do
      [ -d "$d" ] && for f in "$d"*; do t=$(basename "$d"); t=${t%%-*}; n=$(basename "$f"); echo "$t ${n%%.*}"; done
    done
    cat src/main/res/values*/*.xml | tr '\n' ' ' | grep -oE '<(string|color|dimen|style|array|string-array|integer-array) name="[^"]*"' \
      | sed -E 's/<(string-|integer-)?([a-z]+) name="([^"]*)"/\2 \3/'
  } | sort -u > $T/defined.txt
  awk 'NR == FNR { key = $2; gsub(/\./, "_", key); dotted[$1 " " key] = $2; next }
       /static final class [a-z]+/ { type = $5 }
       /public static final int [A-Za-z0-9_]+ *= *[0-9x]/ {
         line = $0; sub(/.*int /, "", line); split(line, kv, /[ =;]+/); name = kv[1]; id = kv[2]
         if (id !~ /^0x/) id = sprintf("0x%08x", id)
         if ((type " " name) in dotted) printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, dotted[type " " name], id
       }' $T/defined.txt src/main/java/com/dalneLio/dating/R.java \
    | { echo '<resources>'; cat; echo '</resources>'; } > $T/public-res/values/public.xml
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S_ARGS[@]}" \
    -A src/main/assets -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -J $T/generated-sources/r -F $AP
  find $T/generated-sources/r -name '*.java' > $T/r-sources.txt
  javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$AP
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalneLio.dating
PROPS
