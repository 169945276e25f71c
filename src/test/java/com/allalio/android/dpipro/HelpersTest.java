/*
 * Checks three helpers directly against the stub device: the packages.xml copy done by
 * PackagesHelper.DisableMarketBoot, XmlHelper's lookups on a small parsed element, and
 * RootHelper's root and command checks.
 */
package com.allalio.android.dpipro;

import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allalio.android.dpipro.helpers.PackagesHelper;
import com.allalio.android.dpipro.helpers.RootHelper;
import com.allalio.android.dpipro.helpers.XmlHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

public class HelpersTest extends DeviceTest {

    @Test
    public void disableMarketBootCopiesPackagesXmlToTheBackupAndDataFolder() throws Exception {
        String packages = "<packages>\n<package name=\"com.android.vending\" />\n</packages>\n";
        // The packages.xml written here is the only input; every copy checked below must match it
        // byte for byte.
        write(RootHelper.PACKAGES_XML_FILE, packages);
        PackagesHelper.DisableMarketBoot(RuntimeEnvironment.getApplication());
        // The same unchanged content must land in the backup, the local backup and the temp file.
        assertEquals(packages, read(RootHelper.PACKAGES_BACKUP_FILE));
        assertEquals(packages, read(RootHelper.PACKAGES_BACKUP_LOCAL));
        assertEquals(packages, read(RootHelper.PACKAGES_TEMP_FILE));
        // After the copy, packages.xml must not be writable by others.
        assertFalse(Files.getPosixFilePermissions(Paths.get(RootHelper.PACKAGES_XML_FILE)).contains(OTHERS_WRITE));
    }

    @Test
    public void xmlHelperReadsAttributesAndSubElementsOrGivesEmpty() throws Exception {
        String xml = "<package name=\"com.android.vending\"><sigs count=\"1\">abc</sigs></package>";
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        // Absent attributes and sub-elements read as "" rather than null, so callers can compare
        // strings without a null check.
        assertEquals("com.android.vending", XmlHelper.getAttributeValue(element, "name"));
        assertEquals("", XmlHelper.getAttributeValue(element, "enabled"));
        assertEquals("abc", XmlHelper.getSubElementValue(element, "sigs"));
        assertEquals("", XmlHelper.getSubElementValue(element, "perms"));
        assertEquals("1", XmlHelper.getSubElementAttributeValue(element, "sigs", "count"));
        assertEquals("", XmlHelper.getSubElementAttributeValue(element, "sigs", "type"));
        // When the sub-element itself is missing, its attribute also reads as "" instead of
        // failing.
        assertEquals("", XmlHelper.getSubElementAttributeValue(element, "perms", "count"));
        assertEquals("sigs", XmlHelper.getSubElement(element, "sigs").getTagName());
        // Only getSubElement signals a missing element, and it does so with null.
        assertNull(XmlHelper.getSubElement(element, "perms"));
    }

    @Test
    public void rootChecksFindRootAndTheCommandsTheDeviceHas() {
        // On the stub device root is available, and hasCommand reports only commands the device
        // actually has.
        assertTrue(RootHelper.setupRoot());
        assertTrue(RootHelper.hasCommand("cp"));
        assertFalse(RootHelper.hasCommand("no_such_command"));
    }
}
