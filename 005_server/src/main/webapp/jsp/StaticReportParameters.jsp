<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, com.prinonex.server.staticreport.StaticParameter" %><%@ include file="html.jspf" %>
<html>
<head><title><%= h(request.getAttribute("report-name")) %></title></head>
<body>
<h3><%= h(request.getAttribute("report-name")) %></h3>
<form method="post" action="StaticReportServlet">
<%= hiddenFields(request, "password") %>
<table>
<%
    List<StaticParameter> parameters = (List<StaticParameter>) request.getAttribute("parameters");
    for (StaticParameter p : parameters) {
        String type = p.getDisplayType();
        String defaultValue = p.getDefaultValue();
        List values = p.getChoiceValues();
        List prompts = p.getChoicePrompts();
%>
<tr><td><%= h(p.getPrompt()) %></td><td>
<% if ("list".equals(type) || "multi-list".equals(type)) { %>
<select name="<%= h(p.getName()) %>"<%= "multi-list".equals(type) ? " multiple" : "" %>>
<% for (int i = 0; i < values.size(); i++) { %>
<option value="<%= h(values.get(i)) %>"<%= String.valueOf(values.get(i)).equals(defaultValue) ? " selected" : "" %>><%= h(prompts.get(i)) %></option>
<% } %>
</select>
<% } else if ("checkbox".equals(type)) { %>
<input type="checkbox" name="<%= h(p.getName()) %>"<%= Utils.getBoolean(defaultValue) ? " checked" : "" %>>
<% } else { %>
<input type="text" name="<%= h(p.getName()) %>" value="<%= h(defaultValue) %>">
<% } %>
</td></tr>
<% } %>
</table>
<input type="submit" value="OK">
</form>
</body>
</html>
