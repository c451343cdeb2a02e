<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %><%@ include file="html.jspf" %>
<html>
<head><title><%= h(request.getAttribute("report-name")) %></title></head>
<body>
<h3><%= h(request.getAttribute("report-name")) %></h3>
<%
    Map parameters = (Map) request.getAttribute("PARAMETER_MAP");
    for (Object name : parameters.keySet()) {
%>
<%= h(name) %> = <%= h(parameters.get(name)) %><br>
<% } %>
<form method="post" action="StaticReportServlet">
<%= hiddenFields(request, "smd_output_format", "password") %>
<select name="smd_output_format">
<%
    // row 0: labels, row 1: format codes
    String[][] formats = (String[][]) request.getAttribute("supported-formats");
    String defaultFormat = (String) request.getAttribute("default-format");
    for (int i = 0; i < formats[1].length; i++) {
%>
<option value="<%= h(formats[1][i]) %>"<%= formats[1][i].equals(defaultFormat) ? " selected" : "" %>><%= h(formats[0][i]) %></option>
<% } %>
</select>
<input type="submit" value="OK">
</form>
</body>
</html>
