package com.prinonex.admin;

import java.util.Stack;

/**
 * Back/forward navigation history.
 */
public class NavigationHistory {

    /** back-navigation history (bounded to 20 items in pushBack) */
    private Stack<String> backStack = new Stack<String>();

    /** forward-navigation history */
    private Stack<String> forwardStack = new Stack<String>();

    /** the node symbol that is currently visited */
    private String current;

    /** visits a symbol, adding it as going forward from the current node */
    public void visit(String symbol)
    {
        // Revisiting the current symbol is a no-op, so the forward history is kept.
        if(current != null && current.equals(symbol))
            return;
        if(current != null)
            pushBack(current);
        current = symbol;
        // A new visit branches away from the old path, so anything reachable by going forward is
        // dropped.
        forwardStack.clear();
    }

    /** returns true if we can go back from the current node */
    public boolean canGoBack()
    {
        return !backStack.empty();
    }

    /** moves back from the current node, adding it as going forward from the new current node. */
    public String goBack()
    {
        if(!canGoBack()) return null;
        // The node being left becomes the first one reachable by going forward again.
        pushForward(current);
        current = backStack.pop();
        return current;
    }

    public String peekBack()
    {
        if(!backStack.empty())
        return backStack.peek();
        else return null;
    }

    /** bounded to 20 items */
    private void pushBack(String subType)
    {
        // Once 20 entries are held, the oldest entry (bottom of the stack) is dropped before the
        // push, so the size never exceeds 20.
        if(backStack.size() >= 20) backStack.remove(0);
        backStack.push(subType);
    }

    public boolean canGoForward()
    {
        return !forwardStack.empty();
    }

    public String goForward()
    {
        if(!canGoForward()) return null;
        // Goes through pushBack so the 20-entry bound also holds when moving forward.
        pushBack(current);
        current = forwardStack.pop();
        return current;
    }

    public String peekForward()
    {
        if(!forwardStack.empty())
        return forwardStack.peek();
        else return null;
    }

    /**
     * The forward stack has no size bound, unlike the back stack.
     */
    public void pushForward(String subType)
    {
        forwardStack.push(subType);
    }

    /**
     * Clears both histories and the current node; the next visit will not push anything onto the
     * back stack.
     */
    public void reset()
    {
        backStack.clear();
        forwardStack.clear();
        current = null;
    }

}
