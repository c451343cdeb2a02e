import com.prinonex.common.PersistableObject;
import com.prinonex.common.Utils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type of a report definition kept in one text column in its encoded form
 * (PersistableObject.encode, read back with decode). The subclasses are named by the entities'
 * {@code @Type(type = "...")}, which Hibernate resolves as class names, hence the default package.
 */
public abstract class PersistableObjectUserType implements UserType {

    private final Class<? extends PersistableObject<?>> objectClass;

    protected PersistableObjectUserType(Class<? extends PersistableObject<?>> objectClass) {
        this.objectClass = objectClass;
    }

    public int[] sqlTypes() {
        return new int[] { Types.VARCHAR };
    }

    public Class<?> returnedClass() {
        return objectClass;
    }

    /**
     * The definitions have no equals of their own; two are the same when they encode alike.
     */
    public boolean equals(Object x, Object y) {
        return x == y || (x != null && y != null && Utils.checkEquals(encode(x), encode(y)));
    }

    public int hashCode(Object x) {
        return Utils.getString(encode(x)).hashCode();
    }

    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
        return decode(rs.getString(names[0]));
    }

    public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
        String code = encode(value);
        if (code == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, code);
        }
    }

    public Object deepCopy(Object value) {
        return decode(encode(value));
    }

    public boolean isMutable() {
        return true;
    }

    public Serializable disassemble(Object value) {
        return encode(value);
    }

    public Object assemble(Serializable cached, Object owner) {
        return decode((String) cached);
    }

    public Object replace(Object original, Object target, Object owner) {
        return deepCopy(original);
    }

    private String encode(Object value) {
        return value == null ? null : ((PersistableObject<?>) value).encode();
    }

    private Object decode(String code) {
        if (Utils.checkNullEmpty(code)) {
            return null;
        }
        try {
            return objectClass.getDeclaredConstructor().newInstance().decode(code);
        } catch (ReflectiveOperationException e) {
            throw new HibernateException(e);
        }
    }
}
