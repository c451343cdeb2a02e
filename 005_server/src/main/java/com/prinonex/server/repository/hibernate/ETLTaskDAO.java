/*
 * Loads ETL tasks through the shared entity DAO base and, for each task that names a target
 * datasource, fills in the datasource object by a second lookup through the factory's datasource
 * DAO. Lookups by id and by name share one query path. Run logs are saved as separate entities
 * through the repository manager.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.ETLLog;
import com.prinonex.common.ETLTask;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ETLTargetDAO;

import java.sql.SQLException;
import java.util.List;

public class ETLTaskDAO extends EntityDAO<ETLTask> implements ETLTargetDAO {

	public ETLTaskDAO(HibernateDAOFactory dbHelper) {
		super(dbHelper);
	}

    // =========================================================================
    // ETL Tasks related methods
    // =========================================================================

    public List<ETLTask> listScheduledTasks() throws SQLException {
        // Returns every task; no schedule filter is applied here.
        return listAll();
    }

    @Override
    public List<ETLTask> listAll() throws SQLException {
        List<ETLTask> list = super.listAll();
        // One datasource lookup runs per task whose target datasource id is set; tasks with a null
        // or empty id get no datasource object.
        for (ETLTask task : list) {
            if (task != null && !Utils.checkNullEmpty(task.getTargetDatasource())) {
                task.setTargetDatasourceObj(daoFactory.getDatasourceDAO().getById(task.getTargetDatasource()));
            }
        }
        return list;
    }

    @Override
    public ETLTask getById(String taskId) throws SQLException {
        return getTask(taskId, false);
    }

    public ETLTask getTask(String taskId, boolean isName) throws SQLException {
        // A null or empty key returns null without querying.
        if (Utils.checkNullEmpty(taskId)) {
            return null;
        }
        String hql = null;

        if (isName) {
            hql = "from ETLTask e where e.name = ?";
        } else {
            hql = "from ETLTask e where e.id = ?";
        }

        // queryOne binds taskId to the single placeholder, whether it holds a name or an id.
        ETLTask task = daoFactory.getRepMgr().queryOne(ETLTask.class, hql, taskId);
        if (task != null && !Utils.checkNullEmpty(task.getTargetDatasource())) {
            task.setTargetDatasourceObj(daoFactory.getDatasourceDAO().getById(task.getTargetDatasource()));
        }
        return task;
    }

    public ETLLog logTaskRun(ETLLog log) throws SQLException {
        return daoFactory.getRepMgr().saveEntity(log);
    }

    public void updateItem(ETLTask task) throws SQLException {
        super.updateItem(task);
    }

    public String saveItem(ETLTask task) throws SQLException {
        return super.saveItem(task);
    }
}
