# Run by the pom with every aar: unpacks each (classes to target/classes), then aapt makes the R
# classes and target/app.ap_ from the app's and the aars' resources.
set -e
for aar; do
    dir=target/aar/$(basename "$aar")
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir" && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"):"
done
sed -i 's/<id /<item type="id" /' target/aar/*/res/values/values.xml # aapt v1 lacks aapt2's <id>
mkdir -p target/r
aapt p -fm --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res -J target/r -F target/app.ap_ --extra-packages "${packages}com.dalnotor.h5gameupdate"
javac -nowarn -d target/classes $(find target/r -name '*.java')
