/*
 * Shows a fixed privacy policy, held as an inline HTML string, in a zoomable WebView inside a
 * dark-themed AlertDialog. The constructor builds the string once through loadPolicyHtml. Each
 * call to show inflates a fresh layout and WebView and loads that string from memory, so no file
 * is read to display the page. Any exception while building or showing the dialog is caught and
 * dropped, so a failure shows nothing and reports nothing.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatro.WelmeVik.R;

public class PolicyDialog {
	
	private Activity activity;
	/**
	 * The complete HTML document, set once in the constructor and reused by every show call.
	 */
	private String policyHtml;
	
	public PolicyDialog(Activity activity){
		this.activity = activity;
		// Has to run before show, because show passes policyHtml straight to loadData.
		loadPolicyHtml();
	}
	
	private void loadPolicyHtml(){
		this.policyHtml = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n<html>\n" +
    	"<head>\n" +
		"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\t" +
    	"<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n\t<title></title>\n\t" +
    	"<style type=\"text/css\">\n\t\t" +
	    "@page { size: 8.5in 11in; margin: 0.79in }\n\t\t" +
	    "p { margin-bottom: 0.1in; line-height: 115%; background: transparent }\n\t\t" +
	    "h2 { margin-top: 0.14in; margin-bottom: 0.08in; background: transparent; page-break-after: avoid }\n\t\t" +
	    "h2.western { font-family: \"Liberation Serif\", serif; font-size: 18pt; font-weight: bold }\n\t\t" +
	    "h2.cjk { font-family: \"Noto Serif CJK SC\"; font-size: 18pt; font-weight: bold }\n\t\t" +
	    "h2.ctl { font-family: \"FreeSans\"; font-size: 18pt; font-weight: bold }\n\t\t" +
	    "strong { font-weight: bold }\n\t" +
	    "</style>\n" +
    	"</head>\n" +
    	"<body lang=\"en-US\"> <h2 class=\"western\">\n" +
    	"WelmeVik Privacy Policy</h2>\n" +
    	"<p><a name=\"h.p_VWBGoDocuT7x\"></a>Northwind built the Welmevik app as" +
    	" an Ad Supported app. This SERVICE is provided by northwind at" +
    	" no cost and is intended for use as is.</p>\n" +
    	"<p><a name=\"h.p_b_J-86mauT7z\"></a>This policy is used to " +
    	"inform users regarding my policies with the collection, use, and" +
    	" disclosure of Personal Information if anyone decided to use my" +
    	" Service.</p><p><a name=\"h.p_iRsj17XLuT7z\"></a>If you choose " +
    	"to use my Service,then you agree to the collection and use of " +
    	"information in relation to this policy. The Personal Information " +
    	"that I collect is used for providing and improving the Service. I " +
    	"will not use or share your information with anyone except as " +
    	"described in this Privacy Policy.</p><p><a name=\"h.p_qXs68ZY8uT70\">" +
    	"</a>The terms used in this Privacy Policy have the same meanings " +
    	"as in our Terms and Conditions, which is accessible at Welmevik" +
    	" unless otherwise defined in this Privacy Policy.</p><p><a name=\"h.p_6TyCDNlkuT71\">" +
    	"</a><strong>Information Collection and Use</strong></p><p><a name=\"h.p_cZ_GKut5uT71\"></a>" +
    	"For a better experience, while using our Service, I may require " +
    	"you to provide us with certain personally identifiable information," +
    	" including but not limited to device identifiers. The information " +
    	"that I request will be retained on your device and is not collected by me in any way.</p>" +
    	"<p><a name=\"h.p_xrN5_-8XuT72\"></a>The app does use third party" +
    	" services that may collect information used to identify you.</p>" +
    	"<p><a name=\"h.p_5ksv0ZNvuT73\"></a>Link to privacy policy of third party service providers used by the app</p>" +
    	"<ul>\t<li><p><a name=\"h.p_FR0EKqbluT74\"></a><strong><a href=\"https://www.google.com/policies/privacy/\" target=\"_blank\">Google \tPlay Services</a></strong></p></ul>" +
    	"<p><a name=\"h.p_hxSOUR53uT8A\"></a><strong>Service Providers</strong></p>" +
    	"<p><a name=\"h.p_gHoT335tuT8A\"></a>I may employ third-party companies" +
    	"and individuals due to the following reasons:</p>" +
    	"<ul>\t<li><p style=\"margin-bottom: 0in\"><a name=\"h.p_6hIveERZuT8C\"></a>To \tfacilitate our Service;</p>\n" +
    	"\t<li><p style=\"margin-bottom: 0in\"><a name=\"h.p_x04SC_gLuT8D\"></a>To \tprovide the Service on our behalf;</p>\n" +
    	"\t<li><p style=\"margin-bottom: 0in\"><a name=\"h.p_qocFPJhwuT8D\"></a>To \tperform Service-related services; or</p>\n" +
    	"\t<li><p><a name=\"h.p_5h18hwLfuT8F\"></a>To assist us in analyzing how \tour Service is used.</p></ul>" +
    	"<p><a name=\"h.p_NaUgDxpRuT8G\"></a>I want to inform users of this " +
    	"Service that these third parties have access to your Personal" +
    	" Information. The reason is to perform the tasks assigned to them on our behalf." +
    	" However, they are obligated not to disclose or use the information for any other purpose.</p><p><a name=\"h.p_E02XF1xbuT8G\"></a><strong>Security</strong></p>" +
    	"<p><a name=\"h.p_a2bkqsHnuT8H\"></a>I value your trust in providing" +
    	" us your Personal Information, thus we are striving to use " +
    	"commercially acceptable means of protecting it. But remember that" +
    	" no method of transmission over the internet, or method of electronic " +
    	"storage is 100% secure and reliable, and I cannot guarantee" +
    	" its absolute security.</p><p><a name=\"h.p_T2j5oQoHuT8I\"></a><strong>Links to Other Sites</strong></p>" +
    	"<p><a name=\"h.p_Kg_H_BC-uT8K\"></a>This Service may contain links to other sites. If you click on a third-party link, you will be directed to that site. Note that these external sites are not operated by me.Therefore, I strongly advise you to review the Privacy Policy of these websites. I have no control over and assume no responsibility for the content, privacy policies, or practices of any third-party sites or services.</p><p><a name=\"h.p_JVnVFw1luT8L\"></a><strong>Children\u2019s Privacy</strong></p>" +
    	"<p><a name=\"h.p_i07gQLsauT8M\"></a>These Services do not address anyone " +
    	"under the age of 13. I do not knowingly collect personally" +
    	"identifiable information from children under 13. In the case I" +
    	" discover that a child under 13 has provided me with personal " +
    	"information, I immediately delete this from our servers. If you are a parent or guardian" +
    	" and you are aware that your child has provided us with personal" +
    	" information, please contact me so that I will be able to do necessary actions.</p>" +
    	"<p><a name=\"h.p_0c6mREq5uT8O\"></a><strong>Changes to This Privacy Policy</strong></p>" +
    	"<p><a name=\"h.p_CMdfmzFeuT8P\"></a>I may update our Privacy Policy from time to time. " +
    	"Thus, you are advised to review this page periodically for " +
    	"any changes. I will notify you of any changes by posting the new " +
    	"Privacy Policy on this page. These changes are effective immediately" +
    	" after they are posted on this page.</p> <p><a name=\"h.p_1kJ6IZr8uT8Q\"></a><strong>Contact Us</strong></p>" +
    	"<p><a name=\"h.p_FiJ5-o7PuT8R\"></a>If you have any questions or " +
    	"suggestions about my Privacy Policy, do not hesitate to contact me.</p>" +
    	"<ul>\t<li><p><a name=\"h.p_Uk8uOa1GuyL3\"></a>By email: contact@mail.example</p></ul><p style=\"margin-bottom: 0in; line-height: 100%\"><br/></p></body></html>";
	}
	
	public void show(){
		// Every step sits inside one try block with an empty catch, so a missing view or a layout
		// error ends the call without any output.
		try {
				LayoutInflater inflater = LayoutInflater.from(activity);
				// The policy layout also has to contain a view with id webViewPdf, and the cast
				// below requires that view to be a WebView.
				View pdfView = inflater.inflate(R.layout.policy, null);
				// Always uses the dark device theme, whatever MainActivity.sThemeName holds.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				builder.setView(pdfView);	 	
				
				WebView webView = (WebView)pdfView.findViewById(R.id.webViewPdf);
				// The view is drawn in a software layer. Its background is white with alpha 1 out
				// of 255, which is nearly fully transparent, so the dialog layout behind the
				// WebView shows through the page.
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
				webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
			
				WebSettings seting = webView.getSettings();
				// Pinch zoom together with wide viewport and overview mode: the page is laid out
				// by its viewport meta tag and first shown zoomed out to fit the screen width.
				seting.setBuiltInZoomControls(true);
				webView.setWebChromeClient(new WebChromeClient());
				
				seting.setUseWideViewPort(true);
				seting.setLoadWithOverviewMode(true);
				
				// Loads the in-memory string; the charset in the mime type matches the document's
				// own meta tag.
				webView.loadData(policyHtml, "text/html; charset=utf-8", "UTF-8");
				
				// Load errors are only written to the debug log and the dialog stays open. Because
				// a WebViewClient is installed and it does not override URL loading, a tapped
				// link, such as the third-party policy link, opens inside this WebView.
				webView.setWebViewClient(new WebViewClient(){
					@Override
				    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Log.d("Debug", "Error");
				    }
				});
				
				// A new dialog is created on each call and no reference to it is kept, so only the
				// user can close it.
				builder.create().show();
		}
		catch(Exception ex) {	
		}
	}
}
