/*
 * Writes fragments of an HTML confirmation page to a PrintWriter, one method per part. A page is
 * built by calling the parts in order: an opening, stylesheets, writeLoadScripts, a message,
 * optionally writeReloadOriginal, then writeEnd. display calls every part in sequence with literal
 * placeholder strings where values would go. Text passed in is printed as given, without escaping.
 */
package com.bralatix.view.modern.html;

import com.bralatix.sdk.Context;
import com.bralatix.sdk.i18n;

import java.io.PrintWriter;

import tsi.admin.ServerAdmin;

  public class modernCommentSubmit {

    /**
     * Stores the context; the no-argument constructor leaves it null.
     */
    public modernCommentSubmit(Context context) {
      context_ = context;
    }

    public modernCommentSubmit() {
    }

    public void display( PrintWriter out ) { 

      writeOpen(out);
      writeOpenGeneric(out, "#$title$");
      writeStylesheetBlock(out, "#$block$");

      out.println ( "" );
      out.println ( "<link rel=\"stylesheet\" href=\"/images/modern/styles/verdanastyles.css\" type=\"text/css\">" );
      out.println ( "<link rel=\"stylesheet\" href=\"/images/modern/styles/size_smaller.css\" type=\"text/css\"> " );
      out.println ( "<link rel=\"stylesheet\" href=\"/images/modern/styles/advanced.css\" type=\"text/css\"> " );
      out.println ( "<link rel=\"stylesheet\" href=\"/images/modern/styles/borders.css\" type=\"text/css\"> " );
      out.println ( "<link rel=\"stylesheet\" href=\"/images/modern/styles/colors4.css\" type=\"text/css\"> " );
      out.print ( "" );

      writeLoadScripts(out, "#$useragentjs$" ); 
      writeSuccessSubmit(out);
      writeSuccessSubmitGeneric(out, "#$message$" );
      writeSuccessSubmitNoPermissions(out);
      writeReloadOriginal(out, "#$baseurl$", "#$origtype$", "#$project$", "#$wasContentSearch$", "#$anchor$" ); 
      writeEnd(out);
    }

    /**
     * Opens html and head with a UTF-8 content type and a fixed title, leaving head open for the
     * stylesheets and scripts that follow.
     */
    public void writeOpen(PrintWriter out) {

      out.println();
      out.println ( "<html>" );
      out.println ( "<head>" );
      out.println ( "<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" );
      out.println ( "<title>Comment Submitted</title>" );
      out.print ( "" );
    }

    /**
     * Same as writeOpen but uses the caller's title, printed unescaped.
     */
    public void writeOpenGeneric(PrintWriter out, String title) {

      out.println();
      out.println ( "<html>" );
      out.println ( "<head>" );
      out.println ( "<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" );
      out.print ( "<title>" );
      out.print ( title );
      out.println (  "</title>" );
      out.println();
      out.print ( "" );
    }

    /**
     * Prints the block verbatim followed by a line break, for stylesheet markup the caller has
     * already built.
     */
    public void writeStylesheetBlock(PrintWriter out, String block) {
      out.print( "" );
      out.print( block );
      out.println();
      out.print( "" );
    }

    /**
     * Loads the localized script source from i18n, then the given user agent script, then two
     * fixed shared scripts, in that order.
     */
    public void writeLoadScripts(PrintWriter out, String useragentjs) {
      out.println();
      out.print ( "<script TYPE=\"text/javascript\" language=\"JavaScript\" src=\"" );
      out.print ( i18n.core("i18n_javascript_src") );
      out.println ( "\"></script>" );
      out.print ( "<script TYPE=\"text/javascript\" language=\"JavaScript\" src=\"" );
      out.print ( useragentjs );
      out.println ( "\"></script>" );
      out.println ( "<SCRIPT language=JavaScript1.2 src=\"/images/modern/js/shared.js\" type=\"text/javascript\"></SCRIPT> " );
      out.println ( "<SCRIPT language=JavaScript1.2 src=\"/images/modern/js/comment.js\" type=\"text/javascript\"></SCRIPT> " );
      out.print ( " " );
    }

    public void writeSuccessSubmit(PrintWriter out) {
      out.println();
      out.print ( "    <span class=\"sansblacknoline\"><b class=\"size3\">" );
      out.print ( i18n.core("Comment_submitted") );
      out.println ( "</b></span>" );
      out.print ( "" );
    }

    /**
     * Same markup as writeSuccessSubmit, with the caller's message in place of the localized one.
     */
    public void writeSuccessSubmitGeneric(PrintWriter out, String message) {
      out.println();
      out.print ( "    <span class=\"sansblacknoline\"><b class=\"size3\">" );
      out.print ( message );
      out.println ( "</b></span>" );
      out.print ( "" );
    }


    /**
     * Shows the localized notice, vertical spacing, and a Close button that closes the browser
     * window.
     */
    public void writeSuccessSubmitNoPermissions(PrintWriter out) {
      out.println();
      out.print ( "    <span class=\"sansblacknoline\"><b class=\"size3\">" );
      out.print ( i18n.core("Your_comment_has_been_submitted") );
      out.println ( "</b></span>" );
      out.println ( "<br>" );
      out.println ( "<br>" );
      out.println ( "<br>" );
      out.println ( "<br>" );
      out.println ( "<br>" );
      out.println ( "<br>" );
      out.println ( "<br>" );
      out.println ( "<p align=\"center\">" );
      out.println ( "              <input type=\"button\" name=\"Submit322\" value=\"  Close  \" class=\"size3\" onclick=\"javascript:window.close()\">" );
      out.println ( "</p>" );
      out.println();
      out.print ( "" );
    }

    /**
     * Writes a hidden form named fm holding the four values, then a script that calls
     * reloadOriginalWithAnchor with the anchor. That function must already be defined on the page,
     * for example by scripts written earlier through writeLoadScripts. Values go into
     * double-quoted attributes and a JavaScript string without escaping.
     */
    public void writeReloadOriginal(PrintWriter out, String baseurl, String origtype, String project, String wasContentSearch, String anchor) {
      out.println();
      out.println ( "    <form name=\"fm\"> " );
      out.print ( "      <input type=\"hidden\" name=\"baseurl\" value=\"" );
      out.print ( baseurl );
      out.println ( "\">" );
      out.print ( "      <input type=\"hidden\" name=\"origtype\" value=\"" );
      out.print ( origtype );
      out.println ( "\"> " );
      out.print ( "      <input type=\"hidden\" name=\"project\" value=\"" );
      out.print ( project );
      out.println ( "\">" );
      out.print ( "      <input type=\"hidden\" name=\"wasContentSearch\" value=\"" );
      out.print ( wasContentSearch );
      out.println ( "\">" );
      out.println ( "    </form>" );
      out.println ( "    <script type=\"text/javascript\" language=\"Javascript\">" );
      out.print ( "      reloadOriginalWithAnchor(\"" );
      out.print ( anchor );
      out.println ( "\");" );
      out.println ( "    </script>" );
      out.print ( "" );
    }
    


    /**
     * Emits the closing body and html tags; it does not flush or close the writer.
     */
    public void writeEnd(PrintWriter out) {
      out.println ( " " );
      out.println ( "  </body> " );
      out.print ( "</html>" );
    }

    /**
     * Read from the server data interpreter each time an instance is created.
     */
    private String VERSION_ = ServerAdmin.getServerDataInterpreter().getBumpedVersionString();
    private Context context_ = null;
  }
