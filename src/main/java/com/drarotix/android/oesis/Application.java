/*
 * Defines the contract every detected product wrapper meets: descriptive strings, a running check
 * and a capability list, each of which may fail with the listed checked exceptions instead of
 * returning a value.
 */
package com.drarotix.android.oesis;

import com.drarotix.local.exceptions.AccessDeniedException;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;
import com.drarotix.local.exceptions.NotSupportedException;

import java.util.List;

public interface Application
{
	String getProductDescription() throws InternalErrorException;
	String getProductVersion() throws InternalErrorException;
	String getProductVendor() throws  InternalErrorException;
	
	boolean isRunning() throws AccessDeniedException, InternalErrorException, NotImplementedException, NotSupportedException;
	
	List<String> getCapabilities() throws NotImplementedException; 	
}
