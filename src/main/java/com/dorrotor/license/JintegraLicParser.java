/*
 * Parses an XML license stream once per class and publishes what it finds rather than returning
 * it. The parser walks the root's children by name: one child's content seeds the decryption key,
 * another is registered as a check value, and a third holds nested entries, a serialized blob and
 * a product list. Encrypted contents go through the JintegraCrypto instance, so the key-seeding
 * element must come before any child that is decrypted. Results go to Container.put and
 * JintegraHelpers, and any failure is logged and rethrown as LicenseException.
 */
package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

class JintegraLicParser implements LicenseListener {
	/**
	 * Null until initCrypto runs; every decrypt call in this class depends on it being set first,
	 * and a null here surfaces as a LicenseException.
	 */
	private JintegraCrypto crypto = null;
	/**
	 * Content of the key-seeding element; it is also copied into each product's productVersion.
	 */
	private String keyMaterial = "";
	/**
	 * Also copied into each product's vendorName, so it must be read before the product list is
	 * parsed.
	 */
	private String keyCheck = "";
	
	// the license file is parsed only once
	private static boolean loaded = true;
	
	protected JintegraLicParser() { }
	
    private void parseStream(String name, InputStream is) {
    	try {
    		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
        	StdXMLReader reader = new StdXMLReader(is);
        	reader.setSystemID(name);
        	parser.setReader(reader);
        	IXMLElement output = (IXMLElement)parser.parse();
    		
        	for (Enumeration e = output.enumerateChildren(); e.hasMoreElements();) {
    			IXMLElement ele = (IXMLElement)e.nextElement();
    			if (ele.getName().equals(decode(""))) {
    				keyMaterial = ele.getContent();
    				initCrypto(keyMaterial);
    			}
    			if (ele.getName().equals(decode(""))) {
    				keyCheck = ele.getContent();
    				JintegraHelpers.register(keyCheck); 
    			}
    			if (ele.getName().equals(decode(""))) {	    			
	    			for (Enumeration ee = ele.enumerateChildren(); ee.hasMoreElements();) {
	    				IXMLElement ele2 = (IXMLElement)ee.nextElement();
		    			if (ele2.getName().equals(decode(""))) {
		    	    		registerEntries(ele2.getContent(), ele2.getAttribute(decode(""), ""));
			    		}
		    			if (ele2.getName().equals(decode(""))) {
		        			String temp = ele2.getContent();
		        			// The decrypted text passes through Acme.Crypto.a.b and then a.a, and
		        			// the result is stored in a static field on JintegraHelpers.
		        			JintegraHelpers.serializedData = com.dorrotor.license.Acme.Crypto.a.a(
		            				com.dorrotor.license.Acme.Crypto.a.b(crypto.decrypt(temp)));
		    			}		
		    			if (ele2.getName().equals(decode(""))) {
		    				this.parseProducts(ele2);
		    			}
	    			}
    			}
    		}
    	}
    	catch (Exception e) {
    		JintegraHelpers.logError(e);
    		// Wraps any parse or decrypt failure, including a null crypto, after logging it.
    		throw new LicenseException(decode(""));
    	}
	}
    
    protected void load(String name, InputStream is) {
    	try {
    		// The flag is cleared only after parseStream returns, so a stream that throws leaves
    		// it true and a later call parses again.
    		if (loaded) {
				parseStream(name, is);
				loaded = false;
			}
    	}
    	catch (Exception e) {
    		JintegraHelpers.logError(e);
    		throw new LicenseException(decode(""));
    	}
    }
    
    private void parseProducts(IXMLElement parent) {
    	try {
    		// Each product is fully populated before addItem, and the vector is put into Container
    		// only after the loop, so a failure midway publishes nothing.
    		SecureVector v = new SecureVector(); 
			for (Enumeration en = parent.enumerateChildren(); en.hasMoreElements();) {
				IXMLElement el = (IXMLElement)en.nextElement();
				if (el.getName().equals(decode(""))) {
					JintegraProductSpecificLicenseImpl product = new JintegraProductSpecificLicenseImpl();
					product.productVersion = keyMaterial;
					product.vendorName = keyCheck;
					readAttributes(el, product);
					readSecret(el, product); 
					readExtraFields(el, product);				
	   				v.addItem(this, product);
				}
			}
			Container.put(decode(""), v); 
    	}
    	catch (Exception e) {
    		JintegraHelpers.logError(e);
    		throw new LicenseException(decode(""));
    	}
    }

    /**
     * The first token becomes provider and the second becomes name; later tokens are counted but
     * ignored. For example, a list that decrypts to tokens A, B and C yields provider A and name
     * B, and C is dropped. technology is decrypted only when the attribute is present and not
     * empty.
     */
    private void registerEntries(String list, String technology) {
    	// decrypt the list and, when given, the technology
    	list = crypto.decrypt(list);
    	if (!technology.equals("")) {
			technology = crypto.decrypt(technology);
    	}
    	
		// One-based token counter, incremented in the loop's update step.
		int index = 1;
    	LicenseEntry perf = new LicenseEntry();
    	for (StringTokenizer st = new StringTokenizer(list, ""); st.hasMoreTokens(); index++) {
    		String element = st.nextToken();
    		
    		//scrape off the first token as the content provider
    		if (index == 1) 
    			perf.provider = element;
    		else if (index == 2)
    			perf.name = element;
    	} 		
    	perf.value = technology;
		Container.put(decode(""), perf);
    }
    
    /**
     * The key is seven constants from JintegraConstants plus one decoded literal, with iv appended
     * last, so the key depends on the license file's own content.
     */
    private void initCrypto(String iv) {
    	JintegraConstants consts = new JintegraConstants();
    	String key = consts.getConstant(decode(""), this) + consts.getConstant(decode(""), this);
    	key += consts.getConstant(decode(""), this) + consts.getConstant(decode(""), this);

    	key += consts.getConstant(decode(""), this) + consts.getConstant(decode(""), this);
    	key += consts.getConstant(decode(""), this) + decode("") + iv;

    	crypto = new JintegraCrypto(key); 
    }
    
    private void readAttributes(IXMLElement parent, JintegraProductSpecificLicenseImpl prod) {
    	String name = parent.getAttribute(decode(""), "");
    	String platform = parent.getAttribute(decode(""), "");
    	
    	prod.productName = name;
    	prod.platform = platform;
    }
    
    /**
     * Each matching child is decrypted and passed to parseLicense, so parseLicense runs once per
     * such child, in document order.
     */
    private void readSecret(IXMLElement parent, JintegraProductSpecificLicenseImpl prod) {
    	for (Enumeration en = parent.enumerateChildren(); en.hasMoreElements();) {
    		IXMLElement sec = (IXMLElement)en.nextElement();
    		if (sec.getName().equals(decode(""))) {
    			String data = sec.getContent();
    			prod.parseLicense(crypto.decrypt(data));
    		}
    	}
    }
    
    /**
     * If a field appears more than once, the last occurrence wins; absent fields leave the
     * product's values unchanged.
     */
    private void readExtraFields(IXMLElement parent, JintegraProductSpecificLicenseImpl prod) {
    	String name = "";
    	String serial = "";
    	String data = "";
    	
    	for (Enumeration en = parent.enumerateChildren(); en.hasMoreElements();) {
    		IXMLElement ele = (IXMLElement)en.nextElement();
    		if (ele.getName().equals(decode(""))) {
    			data = ele.getContent();
    			name = crypto.decrypt(data);
    			prod.customerName = name;
    		}
    		if (ele.getName().equals(decode(""))) {
    			data = ele.getContent();
    			serial = crypto.decrypt(data);
    			prod.serialNumber = serial;
    		}
    	}
    }

	// XOR-decodes a string with a repeating five-byte key
	private static String decode(String s) 
	{
		char ac[] = s.toCharArray();
		int i = ac.length;
		for(int j = 0; j < i; j++) {
			int k;
			// The key byte is chosen by position mod 5. For example, index 7 gives 7 % 5 = 2, so
			// that char is XORed with 82. Because XOR is its own inverse, decoding twice returns
			// the input.
			switch (j % 5) {
				case 0:
					k = 18;
					break;
				case 1:
					k = 66;
					break;
				case 2:
					k = 82;
					break;
				case 3:
					k = 39;
					break;
				default:
					k = 89;
					break;
			}
			ac[j] = (char) (ac[j] ^ k);
		}

		return new String(ac);
	}

 }
