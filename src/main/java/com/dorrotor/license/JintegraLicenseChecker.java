/*
 * Decides whether a licensed library may run by scanning the customer licenses held in Container
 * for a product-specific license or, failing that, a valid general one, and checking its version,
 * type, expiry and disallowed marker classes. doCheck drives the whole path and calls the find,
 * check and banner helpers in turn. Accepted paths may print a one-time banner, register this
 * checker and start a daemon timer thread whose run method ends the process after a fixed number
 * of hours. Shared static state (the banner flag and the hour count) persists across instances
 * within one class loader.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Banner;
import com.lantelio.jintegra.Version;

import java.io.Serializable;

class JintegraLicenseChecker extends LicenseChecker implements LicenseCheck, Serializable, Runnable
{

	/**
	 * Starts true and is cleared after either banner prints, so both banners together appear at
	 * most once per loaded class.
	 */
	private static boolean bannerShown = true;

	private static int defaultHours = 75;
	private static int shortHours = 80;
	private static int hoursRemaining = defaultHours;

	protected JintegraLicenseChecker()
	{
	}

	/**
	 * Appends each customer license's text to licenses, then accepts or throws LicenseException;
	 * returning true is the only normal outcome. A product-specific license takes precedence; if
	 * it is of the first timed type and expired, a general valid license is required instead.
	 */
	public boolean doCheck(StringBuffer artifacts, StringBuffer licenses)
	{
		try
		{
			JintegraLicenseManager mgr = new JintegraLicenseManager();
			SecureVector customerLicenses = (SecureVector)Container.getValue(decodeString(""));
			for (int i = 0; i < customerLicenses.size(this); i++)
			{
				JintegraProductSpecificLicenseImpl faceValue = (JintegraProductSpecificLicenseImpl)customerLicenses.elementAt(this, i);
				licenses.append(faceValue.toString());
			}
		}
		catch (Exception e)
		{
			// Any failure reading the license list prints three messages and exits with status 0
			// rather than returning false.
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.exit(0);
		}

		// find a product specific license
		JintegraProductSpecificLicenseImpl prod_license = findProductLicense();

		// is there a product specific license?
		if (null != prod_license)
		{
			// check the version
			checkVersion(prod_license);

			// check for marker classes that are not allowed with this license
			checkDisallowedClasses(prod_license);

			if (prod_license.licenseData.licenseType.equals(decodeString("")))
			{
				// Unexpired timed license: banner, register and timer, then accept without the
				// later type check.
				if (!isExpired(prod_license.licenseData.issueDate, prod_license.seatCount))
				{
					showExpiryBanner(prod_license);
					registerChecker();
					startTimer();
					return true;
				}

				// license has expired so look for a valid license generally
				JintegraProductSpecificLicenseImpl valid_license = findValidLicense();
				if (null == valid_license) throw new LicenseException(decodeString(""));
				if (valid_license.customerName.equals(decodeString(""))) throw new LicenseException(decodeString(""));

				if (valid_license.licenseData.licenseType.equals(decodeString("")))
				{
					// see if this license has expired
					if (isExpired(valid_license.licenseData.issueDate, valid_license.seatCount)) throw new LicenseException(decodeString(""));
					showExpiryBanner(valid_license);
					startTimer();
					return true;
				}
			}

			if (prod_license.licenseData.licenseType.equals(decodeString("")))
			{
				// show the banner, then setup the hours and start the timer thread
				showBanner(prod_license);
				hoursRemaining = shortHours;
				startTimer();
			}

			// Register the object.
			registerChecker();
			return true;
		}

		// No product-specific license: a general valid license is mandatory and, unlike the other
		// path, no timer is started.
		JintegraProductSpecificLicenseImpl valid_license = findValidLicense();
		if (null == valid_license) throw new LicenseException(decodeString(""));

		// check the version
		checkVersion(valid_license);

		if (valid_license.customerName.equals(decodeString(""))) throw new LicenseException(decodeString(""));

		if (valid_license.licenseData.licenseType.equals(decodeString("")))
		{
			// see if this license has expired
			if (isExpired(valid_license.licenseData.issueDate, valid_license.seatCount)) throw new LicenseException(decodeString(""));
			showExpiryBanner(valid_license);
		}

		registerChecker();
		return true;
	}

	private JintegraProductSpecificLicenseImpl findProductLicense()
	{
		SecureVector customerLicenses = (SecureVector)Container.getValue(decodeString(""));

		JintegraProductSpecificLicenseImpl faceValue;
		// is there a product specific license?
		for (int i = 0; i < customerLicenses.size(this); i++)
		{
			faceValue = (JintegraProductSpecificLicenseImpl)customerLicenses.elementAt(this, i);
			if (faceValue.customerName.equals(decodeString(""))) return faceValue;
		}

		return null;
	}

	private void checkVersion(JintegraProductSpecificLicenseImpl license)
	{
		// Compares the leading integer of the library version string with the license's checksum
		// field; a checksum below that number rejects the license.
		int version = JintegraHelpers.parseLeadingInt(Version.getVersion());
		if (license.checksum < version)
		{
			StringBuffer msg = new StringBuffer();
			msg.append(decodeString("")).append(license.licenseData.checkValue).append(decodeString("")).append(Version.getVersion()).append(decodeString("")).append(decodeString(""));
			throw new LicenseException(msg.toString());
		}
	}

	private void checkDisallowedClasses(JintegraProductSpecificLicenseImpl prod_license)
	{

		// Marker classes are only checked for one license type, compared without regard to case.
		if (prod_license.licenseData.licenseType.equalsIgnoreCase(decodeString("")))
		{
			if (hasFirstMarkerClass()) throw new LicenseException(decodeString(""));

			if (hasSecondMarkerClass()) throw new LicenseException(decodeString(""));

			if (hasThirdMarkerClass()) throw new LicenseException(decodeString(""));
		}
	}

	private boolean hasFirstMarkerClass()
	{
		Class c = null;
		try
		{
			// initialize=false loads the class without running its static initializers; only
			// classes visible to the system class loader are found.
			c = Class.forName(decodeString(""), false, ClassLoader.getSystemClassLoader());
			return true;
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	private boolean hasSecondMarkerClass()
	{
		Class c = null;
		try
		{
			c = Class.forName(decodeString(""), false, ClassLoader.getSystemClassLoader());
			return true;
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	private boolean hasThirdMarkerClass()
	{
		Class c = null;
		try
		{
			c = Class.forName(decodeString(""), false, ClassLoader.getSystemClassLoader());
			return true;
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Returns the first license whose type equals a decoded literal, or null.
	 */
	private JintegraProductSpecificLicenseImpl findTypedLicense()
	{
		SecureVector customerLicenses = (SecureVector)Container.getValue(decodeString(""));

		JintegraProductSpecificLicenseImpl faceValue;
		// is there a typed license?
		for (int i = 0; i < customerLicenses.size(this); i++)
		{
			faceValue = (JintegraProductSpecificLicenseImpl)customerLicenses.elementAt(this, i);
			if (faceValue.licenseData.licenseType.equals(decodeString(""))) return faceValue;
		}

		return null;
	}

	private JintegraProductSpecificLicenseImpl findValidLicense()
	{
		// Runs captureStack before scanning; containsLine then decides per license using its
		// serialNumber.
		captureStack();
		SecureVector customerLicenses = (SecureVector)Container.getValue(decodeString(""));

		JintegraProductSpecificLicenseImpl faceValue;
		// is there a valid license?
		for (int i = 0; i < customerLicenses.size(this); i++)
		{
			faceValue = (JintegraProductSpecificLicenseImpl)customerLicenses.elementAt(this, i);
			// A license qualifies by either of two customer names, and the first one that also
			// passes containsLine wins.
			if (faceValue.customerName.equals(decodeString("")) || faceValue.customerName.equals(decodeString("")))
			{
				String check = faceValue.serialNumber;
				if (containsLine(check)) return faceValue;
			}
		}

		return null;
	}

	private void showBanner(JintegraProductSpecificLicenseImpl prod_license)
	{
		if (bannerShown)
		{
			System.err.println("\n");
			com.lantelio.jintegra.Banner.printBanner();
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			bannerShown = false;
		}
	}

	private void showExpiryBanner(JintegraProductSpecificLicenseImpl prod_license)
	{
		if (bannerShown)
		{
			// Days since the issue date are printed within the banner text.
			int daysusing = daysSince(prod_license.licenseData.issueDate);
			System.err.println("\n");
			com.lantelio.jintegra.Banner.printBanner();
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.err.println(decodeString("") + daysusing + decodeString(""));
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			bannerShown = false;
		}
	}

	private void startTimer()
	{
		try
		{
			Thread t = new Thread(this);
			// Daemon, so the timer never keeps the JVM alive; if the program finishes first, the
			// timer never fires.
			t.setDaemon(true);
			t.start();
		}
		catch (Throwable t)
		{
		} // not worried if the timer drops
	}

	private void registerChecker()
	{
		ObjectLicenseCheck ob = new ObjectLicenseCheck();
		ob.verifyObject(this);
	}

	public void run()
	{
		// Example: 80 hours gives 80*3,600,000 = 288,000,000 ms, well inside int range.
		int msbetweenChecks = hoursRemaining * 1000 * 60 * 60;

		try
		{
			// sleep for the allowed hours, then report and terminate
			Thread.sleep(msbetweenChecks);
			System.err.println(decodeString(""));
			// Chooses between two process names by whether the hour count is still the default.
			String processName = hoursRemaining == defaultHours ? decodeString("") : decodeString("");
			System.err.println(processName + decodeString("") + hoursRemaining + decodeString(""));

			System.err.println(decodeString(""));
			System.err.println(decodeString(""));
			System.exit(0);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * XORs each character with a key chosen by position modulo 5, so indices 0 and 5 share a key;
	 * applying it twice restores the input, and an empty input yields an empty string.
	 */
	private static String decodeString(String s)
	{
		char src[] = s.toCharArray();
		int len = src.length;
		char tgt[] = src;
		for (int x = 0; x < len; x++)
		{
			int shift = 0;
			switch (x % 5)
			{
				case 0:
					shift = 0x7f;
					break;
				case 1:
					shift = 0x8;
					break;
				case 2:
					shift = 0x28;
					break;
				case 3:
					shift = 0x22;
					break;
				case 4:
					shift = 0x38;
					break;
			}
			tgt[x] = (char)(src[x] ^ shift);
		}
		return new String(tgt);
	}
}
