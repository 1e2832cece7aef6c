package com.dorrotor.license;

/**
 * Marks the objects that may read the licence data (see SecureVector).
 */
interface LicenseCheck
{
}
