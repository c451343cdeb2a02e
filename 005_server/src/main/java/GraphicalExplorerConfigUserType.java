import com.prinonex.common.GraphicalExplorerConfig;

/**
 * The {@code @Type} of AbstractReportDetails' GraphicalExplorerConfig column.
 */
public class GraphicalExplorerConfigUserType extends PersistableObjectUserType {

    public GraphicalExplorerConfigUserType() {
        super(GraphicalExplorerConfig.class);
    }
}
