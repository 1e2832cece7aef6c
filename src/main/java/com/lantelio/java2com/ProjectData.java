/*
 * A serializable holder for project paths, a license code, mapping tables and excluded names.
 */
package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

class ProjectData implements Serializable {
	
    String inputPath;
    String outputPath;
    String licenseCode;
    Hashtable classMappings;
    Hashtable memberMappings;
    Vector excludedNames;
}
