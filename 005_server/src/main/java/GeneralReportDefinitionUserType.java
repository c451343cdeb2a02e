import com.prinonex.common.GeneralReportDefinition;

/**
 * The {@code @Type} of AbstractReportDetails' GeneralReportDefinition column.
 */
public class GeneralReportDefinitionUserType extends PersistableObjectUserType {

    public GeneralReportDefinitionUserType() {
        super(GeneralReportDefinition.class);
    }
}
