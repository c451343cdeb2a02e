package com.prinonex.reporter.data;

/** This interface defines an object that can listen to a SMDClient.  Classes implementing this interface are automatically called when the client wants to report on something.   Objects implementing this listener class can then display more detailed results to the user.
 */
public interface SMDClientListener {
    /** The client has performed an action which invokes a redirect.  The listener should either display the contents to the user, or call the webbrowser
     *  @param url  - URL to redirect to
     *  @return true if the listener processed the URL request (displayed to the user), false it the user should go to a webpage
     */
    public boolean linkClicked (String url);

}
