/*
 * Upper-cases str, skips to the first character equal to prefix's first character, then requires
 * the rest of prefix to follow consecutively; a mismatch after that ends the search. So "Banana"
 * matches "NA" but not "AA".
 */
package com.welravo.ivchannels.pojo;

public class StringMatcher {
   public static boolean matchPrefix(String str, String prefix){
 		if(str == null || prefix == null)
 			return false;
 		int itemIndex = 0;
 		int prefixIndex = 0;

 		int itemLength = str.length();
 		int prefixLength = prefix.length();
 		if(prefixLength > itemLength)
 			return false;
 		// Only str is upper-cased, so prefix must already be in upper case for letters to match.
 		str = str.toUpperCase();

 		while((itemIndex < itemLength) && (prefixIndex < prefixLength)){
 			char ic = str.charAt(itemIndex);
 			char pc = prefix.charAt(prefixIndex);

 			if(ic == pc){
 				itemIndex++;
 				prefixIndex++;
 			} else if(prefixIndex > 0){
 				//no longer matching the prefix
 				break;
 			} else
 				itemIndex++;
 		}
 		return prefixIndex == prefixLength;
 	}
}
