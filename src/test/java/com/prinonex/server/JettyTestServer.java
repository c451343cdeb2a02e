package com.prinonex.server;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;


/**
 * Runs the web application of 005_server/src/main/webapp in an embedded Jetty on a free port, as
 * a class rule: started before the test class, stopped after it. The server's home (SMD_HOME,
 * read first as a system property by ServerManager.getConfigProperty) is a fresh temporary
 * directory, so the Derby repository under the install home starts empty on every run.
 * <p>
 * ServerManager is a JVM-wide singleton that initialises once, so one class per JVM can use it.
 */
public class JettyTestServer extends ExternalResource {

    private Server server;
    private File home;
    private String baseUrl;

    @Override
    protected void before() throws Exception {
        // Jetty would log through the slf4j 1.5.8 on the class path, which lacks the API it calls
        if (System.getProperty("org.eclipse.jetty.util.log.class") == null)
            System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
        home = Files.createTempDirectory("prinonex-server").toFile();
        System.setProperty("SMD_HOME", home.getAbsolutePath());
        // fallback only: the server sets derby.system.home itself from the repository directory
        System.setProperty("derby.system.home", new File(home, "derby").getAbsolutePath());

        File root = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        File webapp = new File(root, "005_server/src/main/webapp");

        WebAppContext context = new WebAppContext();
        context.setContextPath("/prinonex");
        context.setResourceBase(webapp.getAbsolutePath());
        context.setDescriptor(new File(webapp, "WEB-INF/web.xml").getAbsolutePath());
        context.setParentLoaderPriority(true);
        context.setTempDirectory(new File(home, "jetty"));
        context.setThrowUnavailableOnStartupException(true);
        // JSP pages (jsp/*.jsp): Jasper set up as embedded Jetty 9.4 does it, without annotation scanning
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(0);
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
        baseUrl = "http://localhost:" + connector.getLocalPort() + "/prinonex/";
    }

    @Override
    protected void after() {
        try {
            if (server != null)
                server.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.clearProperty("SMD_HOME");
        System.clearProperty("derby.system.home");
        if (home != null)
            delete(home);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /**
     * The web application's address with a trailing slash, as the clients expect it.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public File getHome() {
        return home;
    }
}
