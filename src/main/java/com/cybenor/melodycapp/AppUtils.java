/*
 * Static helpers for creating the external-storage folders, fetching text over HTTP, reading XML,
 * listing MP3 files, formatting durations and opening links. parseXml, getChildText and
 * getNodeText form a chain for reading a fetched XML response. Two helpers write shared state in
 * AppConfig: isVpnConnected sets vpnStatus and storePackageName sets packageName. ApiRequest
 * copies both into its NW and P parameters when it is constructed, so they must run before then.
 */
package com.cybenor.melodycapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AppUtils {
    public static void createDirectories() {
        File direct = new File(Environment.getExternalStorageDirectory() + "/Melodycapp/");

        if (!direct.exists()) {
            direct.mkdirs();
            Log.e("utils", "Creando directorio " + direct.getAbsolutePath());
        }
        File direct2 = new File(Environment.getExternalStorageDirectory() + "/Melodycapp/MelodycappFeatures/");

        if (!direct2.exists()) {
            direct2.mkdirs();
            Log.e("utils", "Creando directorio " + direct.getAbsolutePath());
        }
        File direct3 = new File(Environment.getExternalStorageDirectory() + "/Melodycapp/Thumb/");

        if (!direct3.exists()) {
            direct3.mkdirs();
            Log.e("utils", "Creando directorio " + direct.getAbsolutePath());
        }

    }

    /**
     * Convert an XML content String into a Document object.
     *
     * @param content XML content
     * @return Document
     */

    public static Document parseXml(String content) {
        // Any failure yields null: the SAXException branch returns it at once, and the other
        // branches fall through with doc still null. A null content makes StringReader throw, and
        // the last catch takes it.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        Document doc = null;
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(content));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e("E", e.getMessage());
        } catch (SAXException e) {
            Log.e("E", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("E", e.getMessage());
        } catch (Exception e) {
            Log.e("E", e.getMessage());
        }
        return doc;
    }

    /**
     * Only an interface named tun0 counts. Finding one stores "1" in AppConfig.vpnStatus; anything
     * else, including an error while listing interfaces, stores "0".
     */
    public static boolean isVpnConnected() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                Log.e("NETCHECK", nif.getName());
                if (nif.isUp()) {
                    nif.getInterfaceAddresses();
                }
                if ("tun0".equals(nif.getName())) {
                    AppConfig.vpnStatus = "1";
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConfig.vpnStatus = "0";
        return false;
    }

    /**
     * Returns the value of the first direct text or CDATA child only, not the joined text: for
     * <t>a<b/>c</t> it gives "a". A null node, or one with no text children, gives "".
     */
    public final static String getNodeText(Node node) {
        String rval = "";
        if (node == null || !node.hasChildNodes()) {
            return rval;
        }
        Node child = node.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                return child.getNodeValue();
            }
            child = child.getNextSibling();
        }
        return rval;
    }

    /**
     * Matching ignores case: a name passes if it contains ".mp3" anywhere and the filter is empty
     * or contained, so "rock" accepts "Rock Song.MP3". File.list returns null for a missing
     * folder, and that null is passed through.
     */
    public static String[] listMp3Files(String folder, String filter) {
        File root = Environment.getExternalStorageDirectory();
        FilenameFilter filenameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lw = name.toLowerCase();
                return (lw.contains(filter.toLowerCase()) || filter.equals(""))  && lw.contains(".mp3");
            }
        };
        File directory = new File(root, folder);
        String[] files = directory.list(filenameFilter);
        if (files != null)
            Arrays.sort(files);
        return files;
    }

    /**
     * Drops the last four characters whenever the name has a dot, so "song.mp3" gives "song".
     */
    public static String removeExtension(String fileName) {
        if (fileName.contains(".")) {
            return fileName.substring(0, fileName.length() - 4);
        }
        return fileName;
    }

    /**
     * The order matters: "&ntilde;" and "&amp;" must be replaced before the bare "ntilde;" and
     * "amp;", or "&amp;" would turn into "&&". Accented vowels become plain letters.
     */
    public static String unescapeHtml(String value) {
        return value.
                replace("&aacute;", "a").
                replace("&eacute;", "e").
                replace("&iacute;", "i").
                replace("&oacute;", "o").
                replace("&uacute;", "u").
                replace("&acute;", "&").
                replace("&nacute;", "ñ").
                replace("&ntilde;", "ñ").
                replace("&atilde;", "a").
                replace("ntilde;", "ñ" ).
                replace("&amp;", "&" ).
                replace("amp;", "&"
                );
    }

    /**
     * getElementsByTagName searches all descendants, so the first match anywhere under e is read;
     * with no match item(0) is null and the result is "".
     */
    public static String getChildText(Element e, String name) {
        NodeList list = e.getElementsByTagName(name);
        Node node = list.item(0);
        return getNodeText(node);
    }

    public static String fetchText(String address) {
        // Lines are appended without separators, so "a\nb" comes back as "ab". Any failure returns
        // null, which ApiRequest and SimpleRequest report as an error.
        StringBuffer text = new StringBuffer();
        InputStreamReader sr = null;
        BufferedReader reader = null;
        String r = null;
        try {
            URL url = new URL(address);
            sr = new InputStreamReader(url.openStream());
            reader = new BufferedReader(sr);
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            r = text.toString();
            reader.close();
            sr.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                sr.close();
            } catch (Exception ignored) {
            }
        }
        return r;
    }

    public static Boolean fileExists(String fileName) {
        File f = new File(fileName);
        return f.exists();
    }

    /**
     * Takes milliseconds: 3,725,000 ms is 1 hour, 2 minutes and 5 seconds, giving "1:2:05". A zero
     * hour part is omitted and only the seconds are padded, so 65,000 ms gives "1:05".
     */
    public static String formatDuration(long mediaDuration) {
        int hours = (int) (mediaDuration / (1000 * 60 * 60));
        int minutes = (int) (mediaDuration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((mediaDuration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        return (hours > 0 ? (hours + ":") : "") + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; if nothing handles the
     * URI, the exception is printed and ignored.
     */
    public static void openUrl(Context context, String siteUrl) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setData(Uri.parse(siteUrl));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersion() {
        return "4.7";
    }

    public static void storePackageName(Context context) {
        AppConfig.packageName = context.getPackageName();
    }
}
