/*
 * Stores report notes and their file attachments in rpt_notes and rpt_note_attachments. It runs
 * commons-dbutils QueryRunner calls on a connection from getConnection, and every finally block
 * hands that connection back through releaseConnection. New note ids and attachment ids come from
 * rpt_notes_seq and rpt_note_attachments_seq before insert, so the code knows the key up front and
 * can return it and link attachments to it. Attachment bytes are compressed before they are
 * written into a blob that was first inserted empty. They are decompressed only when a single
 * attachment is read. listNotes and hasNote apply the same visibility rule: access types 2 and 3
 * are visible to everyone, and type 1 only to its author.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDNoteAttachment;
import com.prinonex.common.SMDReportNote;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.NotesDAO;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.BLOB;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.BeanProcessor;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * Oracle DAO repository.
 */
public class ReportNoteDao extends OracleRepository implements NotesDAO {

    public ReportNoteDao(String source) {
        super(source);
    }

    @Override
    public SMDReportNote getById(String id) throws SQLException {
        // Always throws; notes are fetched per report through listNotes.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SMDReportNote> listAll() throws SQLException {
        // Always throws; there is no unfiltered note listing.
        throw new UnsupportedOperationException();
    }

    @Override
    public String saveItem(SMDReportNote report) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();

            // Taking the sequence value first gives one id for the note row and for each
            // attachment's noteId. The handler returns null if no row comes back.
            String newid = run.query(c, "select rpt_notes_seq.nextval from dual", new ResultSetHandler<String>() {
                public String handle(ResultSet rs) throws SQLException {
                    if (rs != null && rs.next()) {
                        return rs.getString(1);
                    }
                    return null;
                }
            });

            // rpt_id goes through Integer.parseInt, so a null or non-numeric report id throws
            // NumberFormatException before anything is inserted. Null dates are bound as SQL nulls
            // instead of Timestamps.
            run.update(c,
                    "insert into rpt_notes(id,rpt_id,login_id,access_type,text,created,last_updated,key1)" +
                    " values(?,?,?,?,?,?,?,?)",
                    new Object[]{
                        newid,
                        Integer.parseInt(report.getReportId()),
                        report.getUser(),
                        report.getAccessType(),
                        report.getText(),
                        report.getCreatedDate() == null ? null : new Timestamp(report.getCreatedDate().getTime()),
                        report.getLastUpdatedDate() == null ? null : new Timestamp(report.getLastUpdatedDate().getTime()),
                        report.getKey1()
                    });

            //save attachments;
            if (!Utils.checkNullEmpty(report.getAttachments())) {
                for (int i = 0; i < report.getAttachments().size(); i++) {
                    SMDNoteAttachment a = report.getAttachments().get(i);
                    // Null entries in the attachment list are skipped.
                    if (a != null) {
                        a.setNoteId(newid);

                        try {
                            // saveAttachment ignores attachments without byte content and commits
                            // after inserting each attachment row.
                            this.saveAttachment(c, run, a);
                        } catch (IOException e) {
                            LogManager.logError("Error", e);
                            // IOException from compressing or streaming is logged, then rethrown
                            // as an SQLException carrying only its message, so callers handle one
                            // exception type.
                            throw new SQLException(e.getMessage());
                        }

                    }
                }
            }


            // If any attachment carried data, saveAttachment has already committed the note row at
            // that point, so this final commit makes the save complete but does not make it
            // all-or-nothing.
            c.commit();
            return newid;


        } finally {
            // Runs on both the success and the failure path; no rollback is issued here.
            releaseConnection(connection);
        }

    }


    @Override
    public void updateItem(SMDReportNote report) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();


            // Only access_type, text and last_updated change; rpt_id, login_id, created and key1
            // keep their stored values.
            run.update(c,
                    "update rpt_notes set access_type = ?, text =?, last_updated = ? where id = ?",
                    new Object[]{
                        report.getAccessType(),
                        report.getText(),
                        report.getLastUpdatedDate() == null ? null :
                                new Timestamp(report.getLastUpdatedDate().getTime()),
                        report.getId()
                    });


            // Attachments are sorted into two groups: those flagged new are inserted later, and
            // the ids of all others are kept.
            List<String> idsToKeep = new ArrayList<String>();
            List<SMDNoteAttachment> newOnes = new ArrayList<SMDNoteAttachment>();

            if (!Utils.checkNullEmpty(report.getAttachments())) {
                for (int i = 0; i < report.getAttachments().size(); i++) {
                    SMDNoteAttachment a = report.getAttachments().get(i);
                    // Entries are dereferenced without a null check here, so the attachment list
                    // must not contain nulls.
                    if (a.isNew()) {
                        newOnes.add(a);
                    } else {
                        idsToKeep.add(a.getId());
                    }
                }
            }
            // If nothing is kept, including the case of a null or empty attachment list, every
            // stored attachment of the note is deleted.
            if (Utils.checkNullEmpty(idsToKeep)) {
                //remove all my attachments
                run.update(c, "delete from rpt_note_attachments where note_id = ?", new Object[]{report.getId()});
            } else {
                // bind the kept ids as parameters instead of inlining them into the SQL
                List<Object> params = new ArrayList<Object>();
                params.add(report.getId());
                // Builds one "?" per kept id; e.g. kept ids "7" and "9" give "?,?" and params
                // [noteId, "7", "9"], so the statement becomes "... note_id = ? and id NOT
                // IN(?,?)".
                StringBuilder placeholders = new StringBuilder();
                for (String keptId : idsToKeep) {
                    if (placeholders.length() > 0) {
                        placeholders.append(',');
                    }
                    placeholders.append('?');
                    params.add(keptId);
                }
                // Only the placeholder string replaces the marker; the ids themselves travel as
                // bound parameters.
                run.update(c, Utils.replaceIgnoreCase("delete from rpt_note_attachments where note_id = ? and id NOT IN(<<ATTACHMENT_IDS>>)", "<<ATTACHMENT_IDS>>", placeholders.toString()), params.toArray());
            }


            // New attachments are inserted after the delete because their ids are not in the kept
            // list, and the NOT IN delete would remove them if they already existed.
            if (!Utils.checkNullEmpty(newOnes)) {
                for (int i = 0; i < newOnes.size(); i++) {
                    // noteId is not set here as it is in saveItem, so each new attachment must
                    // already carry a numeric noteId for saveAttachment's parseInt.
                    SMDNoteAttachment a = newOnes.get(i);

                    try {
                        this.saveAttachment(c, run, a);
                    } catch (IOException e) {
                        LogManager.logError("Error", e);
                        throw new SQLException(e.getMessage());
                    }

                }
            }

            // Commits the note update and the attachment deletes; inserted attachments were
            // already committed inside saveAttachment.
            c.commit();

        } finally {
            releaseConnection(connection);
        }

    }


    @Override
    public List<SMDReportNote> listNotes(String user, String reportID, String key) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();

            List<SMDReportNote> list = null;

            // A non-null key becomes a contains-match, e.g. "abc" matches key1 "xabcx". Notes
            // whose key1 is null are also returned.
            if (key != null) {

                key = "%" + key + "%";

                // The quoted aliases match the SMDReportNote property names that BeanListHandler
                // maps to. The left outer join keeps notes whose login has no rpt_users row; for
                // those, the first and last names are null. Newest notes come first.
                list = run
                        .query(c,
                                "select a.id, a.rpt_id  as \"reportId\", a.login_id  as \"user\", a.access_type as \"accessType\", a.text, a.created as \"createdDate\", a.last_updated as \"lastUpdatedDate\", a.key1, b.first_name as \"userFirstName\", b.last_name as \"userLastName\" from rpt_notes a left outer join rpt_users b on a.login_id = b.login_id where a.rpt_id = ? and (a.access_type = 2 or a.access_type = 3 or (a.access_type = 1 and a.login_id = ?)) and ((a.key1 is NULL) or (a.key1 like ?)) order by a.created desc",
                                new String[]{reportID, user, key},
                                new BeanListHandler<SMDReportNote>(SMDReportNote.class)
                        );
            } else {

                // Without a key, no key1 condition is applied at all.
                list = run
                        .query(c,
                                "select a.id, a.rpt_id as \"reportId\", a.login_id  as \"user\", a.access_type as \"accessType\", a.text, a.created as \"createdDate\", a.last_updated as \"lastUpdatedDate\", a.key1, b.first_name as \"userFirstName\", b.last_name as \"userLastName\" from rpt_notes a left outer join rpt_users b on a.login_id = b.login_id where a.rpt_id = ? and (a.access_type = 2 or a.access_type = 3 or (a.access_type = 1 and a.login_id = ?)) order by a.created desc",
                                new String[]{reportID, user},
                                new BeanListHandler<SMDReportNote>(SMDReportNote.class)
                        );

            }


            // A null or empty result is returned as is, with no attachment lookups.
            if (!Utils.checkNullEmpty(list)) {
                //populate the attachments, marked as editable if user can edit
                for (int i = 0; i < list.size(); i++) {

                    // Only a note written by the requesting user (case-insensitive match) is
                    // marked editable; other notes keep the bean's default.
                    if (Utils.checkEqualsIgnoreNullAndCase(user, list.get(i).getUser())) {
                        list.get(i).setEditable(true);
                    }

                    // This runs one query per note. attach_obj is not selected, so listings do not
                    // load blob content; getAttachment fetches it for a single attachment.
                    List<SMDNoteAttachment> items = run
                            .query(c,
                                    "select id, note_id as \"noteId\", file_Name as \"fileName\", file_type as \"fileType\" from rpt_note_attachments where note_id = ?",
                                    new String[]{list.get(i).getId()},
                                    new BeanListHandler<SMDNoteAttachment>(SMDNoteAttachment.class)
                            );

                    // Each note's attachment list is replaced with what the database holds,
                    // possibly empty.
                    list.get(i).setAttachments(items);
                }
            }

            return list;

        } finally {
            releaseConnection(connection);
        }

    }

    @Override
    public SMDNoteAttachment getAttachment(String attachmentID) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();

            // BeanHandler returns null when no attachment has that id.
            return run
                    .query(c,
                            "select id, note_id as \"noteId\", file_Name as \"fileName\", file_type as \"fileType\", attach_obj as \"attachment\" from rpt_note_attachments where id = ?",
                            new String[]{attachmentID},
                            new BeanHandler<SMDNoteAttachment>(
                                    SMDNoteAttachment.class,
                                    new BasicRowProcessor(
                                            new BeanProcessor() {
                                                @Override
                                                protected Object processColumn(ResultSet rs, int index, Class<?> propType) throws SQLException {

                                                    // Index 5 is attach_obj only because of its position
                                                    // in the select list above, so reordering those
                                                    // columns breaks this mapping. The whole blob is
                                                    // read from position 1 and decompressed, which
                                                    // reverses the compression applied when it was
                                                    // written.
                                                    if (index == 5) {

                                                        return Utils.decompress(rs.getBlob(index).getBytes(1, (int) rs.getBlob(index).length()));
                                                    } else {
                                                        // All other columns use the default bean mapping.
                                                        return super.processColumn(rs, index, propType);
                                                    }
                                                }
                                            }
                                    )
                            )
                    );
        } finally {
            releaseConnection(connection);
        }
    }

    @Override
    public void deleteNotes(String attachmentId) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();


            // Despite the method name, this deletes one attachment by its id and leaves the note
            // row alone.
            run.update(c, "delete from rpt_note_attachments where id = ?", new Object[]{attachmentId});


            c.commit();
        } finally {
            releaseConnection(connection);
        }
    }

    @Override
    public void deleteById(String noteId) throws SQLException {
        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();


            // The note and all of its attachments are deleted, then committed together by the
            // single commit below.
            run.update(c, "delete from rpt_notes where id = ?", new Object[]{noteId});
            run.update(c, "delete from rpt_note_attachments where note_id = ?", new Object[]{noteId});

            c.commit();
        } finally {
            releaseConnection(connection);
        }
    }

    @Override
    public boolean hasNote(String user, ReportDetails details) throws SQLException {
        String reportId = details.getId();

        DatabaseConnection connection = getConnection();
        try {
            Connection c = connection.getOrOpenConnection();
            QueryRunner run = ServerManager.getInstance().createQueryRunner();
            int count = 0;
            // For a report whose notes depend on parameters, the count only includes notes whose
            // key1 contains the key built from the current parameter values.
            if (details.getGeneralReportDefinition().isNotesParaDependent()) {
                List<String> paraDependents = details.getGeneralReportDefinition().getParasForNotes();

                String parameterValueKey = SMDUtils.checkParaDependencyAndCreateKey(details.getParameterValueMap(), paraDependents);
                parameterValueKey = "%" + parameterValueKey + "%";

                // The LIKE filter excludes notes with a null key1, unlike listNotes, which
                // includes them. ScalarHandler's numeric type depends on the driver, hence the
                // cast to Number.
                count = ((Number) run.query(c,
                        "select count(*) from rpt_notes where rpt_id = ? and (access_type = 2 or access_type = 3 or (access_type = 1 and login_id = ?)) and key1 like ?",
                        new String[]{reportId, user, parameterValueKey},
                        new ScalarHandler())).intValue();
            } else {
                count = ((Number) run.query(c,
                        "select count(*) from rpt_notes where rpt_id = ? and (access_type = 2 or access_type = 3 or (access_type = 1 and login_id = ?))",
                        new String[]{reportId, user},
                        new ScalarHandler())).intValue();
            }
            // Any visible note, even one, makes this true.
            return count != 0;
        } finally {
            releaseConnection(connection);
        }
    }

    /**
     * An attachment with null content is skipped entirely: no sequence value is drawn and no row
     * is inserted.
     */
    private void saveAttachment(Connection conn, QueryRunner run, SMDNoteAttachment attachment) throws SQLException, IOException {
        if (attachment.getAttachment() != null) {

            String attachmentid = run.query(conn, "select rpt_note_attachments_seq.nextval from dual", new ResultSetHandler<String>() {
                public String handle(ResultSet rs) throws SQLException {
                    if (rs != null && rs.next()) {
                        return rs.getString(1);
                    }
                    return null;
                }
            });


            // The row is inserted with EMPTY_BLOB() so that a blob locator exists for
            // writeAttachmentBlob to lock and stream into. The noteId is parsed to an int, so it
            // must be numeric.
            run.update(conn,
                    "insert into rpt_note_attachments(id,note_id,file_name,file_type, attach_obj) values(?,?,?,?, EMPTY_BLOB())",
                    new Object[]{
                            attachmentid,
                            Integer.parseInt(attachment.getNoteId()),
                            attachment.getFileName(),
                            attachment.getFileType()
                    });

            // This commit also covers any earlier uncommitted work on the same connection, such as
            // the note insert in saveItem.
            conn.commit();

            //write the blob
            this.writeAttachmentBlob(conn, attachmentid, attachment.getAttachment());

        }
    }

    private void writeAttachmentBlob(Connection conn, String attachmentid, byte[] b) throws SQLException, IOException {

        // Auto-commit is turned off so the row lock from the select for update lasts until the
        // commit in the finally block.
        conn.setAutoCommit(false);

        // A null array becomes an empty one; otherwise the bytes are compressed, which
        // getAttachment reverses on read.
        b = (b == null ? new byte[0] : Utils.compress(b));

        PreparedStatement ps = null;
        ResultSet rset = null;


        try {
            // FOR UPDATE locks the row so its blob can be written through the returned locator.
            ps = conn.prepareStatement("SELECT attach_obj from rpt_note_attachments where id = ? for update");
            ps.setString(1, attachmentid);
            rset = ps.executeQuery();


            if (rset.next()) {
                // The cast to the Oracle driver's BLOB type provides getBinaryOutputStream; it
                // requires the Oracle JDBC driver's blob implementation.
                BLOB mediaBlob = (BLOB) rset.getBlob(1);


                OutputStream out = mediaBlob.getBinaryOutputStream();
                // If no row matches the id, nothing is written and no error is raised.
                out.write(b, 0, b.length);
                out.close();


            }

        } finally {
            //close the db resources in any case
            ServletResponseUtils.closeResourcesWithCommit(rset, ps, conn, null);
        }

    }
}
