/*
 * Replaces each non-overlapping occurrence of a substring, left to right, building the result by
 * string concatenation; an empty search text returns the source unchanged.
 */
package tool;

public class Text  {
   static public String replace(String Src, String FindText, String ReplacedText) {
      int len = Src.length();

      int beginPos=0;
      int endPos=0;

      int leftPos=0;
      String strRes="";
      if (FindText.length() == 0) return Src;
      while (true) {
         beginPos = Src.indexOf(FindText, beginPos);
         if (beginPos<0) {
            strRes = strRes + Src.substring(endPos, len);
            return strRes;
         }
         endPos = beginPos + FindText.length();
         strRes = strRes + Src.substring(leftPos, beginPos) + ReplacedText;
         // Searching resumes after the match, so matches never overlap: replacing "aa" with "X" in
         // "aaa" gives "Xa".
         beginPos = endPos;
         leftPos = endPos;
      }
   }

}
