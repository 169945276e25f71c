#!/system/bin/sh
# Puts the build.prop saved before the temporary save back, so the next boot runs with the old
# DPI again, then removes the boot script and itself.
mount -o remount,rw /system
if [ -f /system/build.prop.bak ]; then
    cp /system/build.prop.bak /system/build.prop
    chmod 644 /system/build.prop
fi
rm -f /etc/init.d/99lcd_density_modder
rm -f /system/bin/lcd_density_modder.sh
mount -o remount,ro /system
