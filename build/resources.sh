#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AAR libraries on the class path and links
# the app's and the libraries' resources with Debian's aapt into one resource APK for Robolectric.
set -euo pipefail
T=target; U=$T/aar; G=$T/generated-sources/r; C=$T/generated-test-resources/com/android/tools
rm -rf $U $G $T/assets; mkdir -p $U $G $C $T/classes $T/test-classes $T/assets
res=(); pkgs=()
for aar in $T/aars/*.aar; do
  d=$U/$(basename $aar .aar); unzip -qo $aar -d $d
  case $d in */monitor-*|*/espresso-idling-resource-*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in $d/classes.jar $d/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $out; done
  [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
  if [ -d $d/res ]; then
    # aapt v1 knows neither <id name=""/>, nor format on android: attributes, nor @id/ before its @+id/.
    find $d/res -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S $d/res)
  fi
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $G \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# The committed R.java is the app's R class.
rm $G/com/zensatec/sonic/imagestopdfconverterkotlin/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zensatec.sonic.imagestopdfconverterkotlin\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $C/test_config.properties
