/*
 * Backs up the system package list and parses one copy of it. The single method remounts
 * /data/system writable, clears copies left in the app's data directory, then copies packages.xml
 * three times: to a backup path from RootHelper and to .bak and .temp files. It parses the .bak
 * copy with DOM and walks its package elements.
 */
package com.allalio.android.dpipro.helpers;

import android.content.Context;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PackagesHelper {
    
    /**
     * Private so the class only holds static methods.
     */
    private PackagesHelper() {
        // this constructor is deliberately empty
    }

    public static void DisableMarketBoot(Context context) {
        RootTools.remount("/data/system", "rw");

        // Removes copies left by an earlier run before new ones are made.
        RootHelper.deleteFile("/data/data/com.allalio.android.dpipro/packages.xml.bak");
        RootHelper.deleteFile("/data/data/com.allalio.android.dpipro/packages.xml.temp");

        // The backup path depends on the context, so it is kept apart from the two working copies
        // below.
        RootHelper.copyFileAsRoot777("/data/system/packages.xml", RootHelper.getBackupPackagesFilename(context));
        RootHelper.copyFileAsRoot777("/data/system/packages.xml", "/data/data/com.allalio.android.dpipro/packages.xml.bak");
        RootHelper.copyFileAsRoot777("/data/system/packages.xml", "/data/data/com.allalio.android.dpipro/packages.xml.temp");

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations and entity expansion where the parser supports it
        documentBuilderFactory.setExpandEntityReferences(false);
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // parser does not support this feature
        }
        // The stream is closed even when parsing throws.
        try (InputStream fis = new FileInputStream(
                new File("/data/data/com.allalio.android.dpipro/packages.xml.bak"))) {
            InputSource inputSource = new InputSource(fis);
            DocumentBuilder documentBuilder = documentBuilderFactory
                    .newDocumentBuilder();
            Document document = documentBuilder.parse(inputSource);

            Element rootElement = document.getDocumentElement();
            // Merges adjacent text nodes under the root.
            rootElement.normalize();

            // Matches package elements at any depth below the root, in document order.
            NodeList items = rootElement.getElementsByTagName("package");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
            }

        } catch (Exception ex) {
            // A missing file or malformed XML is only printed, and the copies already made stay in
            // place.
            ex.printStackTrace();
        }
    }
    
}
