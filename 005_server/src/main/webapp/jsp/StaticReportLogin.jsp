<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="html.jspf" %>
<html>
<head><title>Login</title></head>
<body>
<% if (request.getAttribute("error_msg") != null) { %>
<p><%= h(request.getAttribute("error_msg")) %></p>
<% } %>
<form method="post" action="StaticReportServlet">
<%= hiddenFields(request, "login", "password") %>
Login <input type="text" name="login" value="<%= h(request.getParameter("login")) %>"><br>
Password <input type="password" name="password"><br>
<input type="submit" value="Login">
</form>
</body>
</html>
