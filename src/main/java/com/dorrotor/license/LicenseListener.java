package com.dorrotor.license;

/**
 * Marks the objects that load the licence data; they may read it too.
 */
interface LicenseListener extends LicenseCheck
{
}
