package com.lantelio.jintegra;

/** The version of the Jintegra library. Use: "java
  * com.lantelio.jintegra.Version" to get version details.
 */
public final class Version {

	public static void main(String[] args) throws Exception {
		System.out.println(Banner.bannerText);
		System.out.println("");
		try {
			System.out.println(decodeString("")
				+ ErrorMessages.IS+" "+getVersion());
			System.out.println(decodeString("")
				+ ErrorMessages.IS+" "+
				System.getProperties().getProperty(decodeString("")));
			System.out.println(decodeString("")
				+ ErrorMessages.IS+" "+
				System.getProperties().getProperty(decodeString("")));
			System.out.println(decodeString("")
				+ ErrorMessages.IS+" "+
				System.getProperties().getProperty(decodeString("")));
			System.out.println(decodeString("")
				+ System.getProperties().getProperty(decodeString("")));
			System.out.println(decodeString("")
				+ ErrorMessages.IS+" "+
				System.getProperties().getProperty(decodeString(""))
				+ ""+
				System.getProperties().getProperty(decodeString(""))
				+ ""+
				System.getProperties().getProperty(decodeString("")));
		}
		catch (Throwable ignored) {
			System.out.println(ErrorMessages.CANNOT_GET_JVM_VERSION_INFO);
		}
	}

	/** Gets the version of the Jintegra library.
	  * @return The version string
	*/
	public static String getVersion() {
		return Banner.versionString;
	}

	/** Gets the root version.
	  * @return The version string
	*/
	public static String getRootVersion() {
		return ErrorMessages.ROOT_VERSION;
	}

	/** Gets the SB version.
	  * @return The version string
	*/
	public static String getSBVersion() {
		return ErrorMessages.SB_VERSION;
	}

	private static String decodeString(String id) {
		char[] cs = id.toCharArray();
		int maxi = cs.length;
		for (int i=0; i < maxi; i++) {
			int magic = 0;
			switch (i % 5) {
				case 0:
					magic = 89; break;
				case 1:
					magic = 50; break;
				case 2:
					magic = 77; break;
				case 3:
					magic = 8; break;
				default:
					magic = 71; break;
			}
			cs[i] = (char)(((int)cs[i]) ^ magic);
		}
		return new String(cs);
	}

}
