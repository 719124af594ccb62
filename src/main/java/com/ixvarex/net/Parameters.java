package com.ixvarex.net;

import java.util.HashMap;

/** 
 * Parameters is used to indicate HTTP request parameters 
 */
public class Parameters extends HashMap<String, String>{
}
