#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that target/aar holds, makes R and the resource apk
# with Debian's aapt, and puts the AARs' classes on the class paths (androidx.test's on the tests' alone).
set -e
cd target
res= packages=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf ../../"$aar")
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    case $dir in *androidx.test*) classes=test-classes ;; *) classes=classes ;; esac
    mkdir -p $classes && (cd $classes && jar xf ../"$dir/classes.jar")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    -J generated-sources/r -F resources.ap_ --extra-packages "${packages#:}"
