/*
 * Keeps string key-value pairs in a Properties object loaded from an XML properties file on
 * external storage and written back by save(). getInstance lazily creates one shared instance,
 * whose constructor loads the file. The loader creates the folder and file when they are missing.
 * An empty new file makes loadFromXML throw, and that exception is caught, so the store starts
 * empty. setValue changes only memory until save() rewrites the file.
 */
package com.norvitro;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class DSPropertiesUtil {
    /**
     * Resolved once, when the class is loaded.
     */
    private static final String TMP_FILE_PATH = Environment.getExternalStorageDirectory().getPath()+ "/.sys_prefer/prefer.ds";
    private static DSPropertiesUtil instance = null;
    private Properties props = null;

    /**
     * 加载配置文件 TMP_FILE_PATH
     *
     */
    public DSPropertiesUtil() {
        props = getProperties(TMP_FILE_PATH);
    }
    
    public static DSPropertiesUtil getInstance(){
    	if (null == instance) 
    		instance = new DSPropertiesUtil();
    	return instance;
    }

    public String getValue(String key) {
        return props.getProperty(key);
    }

    public void setValue(String key, String value) {
        props.setProperty(key, value);
    }

    /**
     * 持久化配置文件
     *
     */
    public void save() {
        write(TMP_FILE_PATH, "utf-8");
    }

    private Properties getProperties(String filePathName) {
        return getProperties(filePathName, "utf-8");
    }

    private Properties getProperties(String filePathName, String charset) {
        Properties _props = new Properties();
        try {
        	File file = new File(filePathName);
        	File dirFile = new File(file.getParent());
        	if(!dirFile.exists())
        		dirFile.mkdirs();
        	
        	if(!file.exists())
        		file.createNewFile();
        	
            // Try-with-resources closes the stream even when parsing fails.
            try (FileInputStream in = new FileInputStream(file)) {
                _props.loadFromXML(in);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return _props;
    }

    private Properties getProperties(InputStream ins) {
        // A null stream yields null rather than an empty Properties.
        if (ins == null) {
            return null;
        }
        Properties _props = new Properties();
        try {
            _props.loadFromXML(ins);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return _props;
    }

    private void write(String filePathName, String charset){
        // Overwrites the whole file with every in-memory pair.
        try (FileOutputStream out = new FileOutputStream(filePathName)) {
            props.storeToXML(out,null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取所有键值对
     *
     */
    public HashMap readAll(String filePathName, String charset){
        Enumeration<?> en;
        HashMap map = new HashMap();
        // Copies the in-memory properties into a new map, so the map includes values set since the
        // last save.
        for (en = props.propertyNames(); en.hasMoreElements(); ) {
            String key = (String) en.nextElement();
            String property = props.getProperty(key);
            map.put(key, property);
        }
        return map;
    }
}
