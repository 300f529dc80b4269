package unnamed;

public class PayloadData {

    public Long value;
    public byte[] data;

    public PayloadData() {
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                value + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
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

    public PayloadData(Long value, byte[] data) {
        this.value = value;
        this.data = data;
    }
}
