import com.prinonex.common.PivotConfiguration;

/**
 * The {@code @Type} of AbstractReportDetails' PivotConfiguration column.
 */
public class PivotConfigurationUserType extends PersistableObjectUserType {

    public PivotConfigurationUserType() {
        super(PivotConfiguration.class);
    }
}
