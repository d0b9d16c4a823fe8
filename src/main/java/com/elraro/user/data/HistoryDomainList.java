/*
 * Holds one page of history entries plus a total count, and turns it into bytes and back. getBytes
 * serializes the whole object through the SDK helper. The byte-array constructor reads it back
 * with an object stream whose class lookup is checked by isExpectedClass, then copies the decoded
 * fields into this instance.
 */
package com.elraro.user.data;

import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.skyworth.webSDK.webservice.user.History.HistoryDomain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryDomainList implements Serializable {

    private static final long serialVersionUID = 5495057423494784793L;
    public int totalSize = 0;
    public List<HistoryDomain> curPage;

    public HistoryDomainList() {
        curPage = new ArrayList<HistoryDomain>();
    }

    public HistoryDomainList(int totalSize, List<HistoryDomain> curPage) {
        this.totalSize = totalSize;
        this.curPage = curPage;
    }

    /**
     * If decoding fails for any reason, including a rejected class, the error is only logged, so
     * totalSize stays 0 and curPage stays null rather than an empty list.
     */
    public HistoryDomainList(byte[] byteData) {
        try {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteData);
            ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Each class named in the stream is resolved first and then checked, so an
                    // unlisted class stops the read with InvalidClassException before any object
                    // of it is built.
                    Class<?> clazz = super.resolveClass(desc);
                    if (!isExpectedClass(clazz)) {
                        throw new InvalidClassException(desc.getName(), "unexpected class");
                    }
                    return clazz;
                }
            };

            HistoryDomainList infos = (HistoryDomainList) objInputStream.readObject();
            this.totalSize = infos.totalSize;
            this.curPage = infos.curPage;
        } catch (Exception e) {
            ULog.e("TCUser-api", "HistoryDomainList, Exception = " + e.getMessage());
        }
    }

    /**
     * Array types are reduced to their element type, so HistoryDomain[][] is judged as
     * HistoryDomain. Accepted are primitives, HistoryDomain and its supertypes such as Object, and
     * classes in java.lang, java.util, this package or the HistoryDomain package.
     */
    private static boolean isExpectedClass(Class<?> clazz) {
        while (clazz.isArray()) {
            clazz = clazz.getComponentType();
        }
        if (clazz.isPrimitive() || clazz.isAssignableFrom(HistoryDomain.class)) {
            return true;
        }
        String pkg = packageOf(clazz);
        return pkg.equals("java.lang") || pkg.equals("java.util")
                || pkg.equals(packageOf(HistoryDomainList.class))
                || pkg.equals(packageOf(HistoryDomain.class));
    }

    /**
     * Cuts the name at its last dot, so "java.util.HashMap$Node" yields "java.util", and a class
     * with no package yields "".
     */
    private static String packageOf(Class<?> clazz) {
        String name = clazz.getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(0, index);
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }
}
