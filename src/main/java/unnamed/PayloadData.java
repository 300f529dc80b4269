/*
 * Holds an optional Long id and a byte array payload. The three constructors set nothing, only the
 * data, or both. toString reports the payload's length, 0 when data is null, rather than its
 * bytes.
 */
package unnamed;

public class PayloadData {

    public Long id;
    public byte[] data;

    public PayloadData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                id + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                (data != null ? data.length : 0) +
                StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                '}';
    }

    public PayloadData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public PayloadData(Long id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}
